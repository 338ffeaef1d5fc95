/*
 * Calls AppDriverPromotionOption.fetchActionStatus on a background thread for the option given to
 * the constructor. The task's result is whatever that call returns.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

public final class ActionStatusTask extends AsyncTask {
    private AppDriverPromotionOption driverProduct;

    public ActionStatusTask(AppDriverPromotionOption appDriverPromotionOption) {
        this.driverProduct = appDriverPromotionOption;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return AppDriverPromotionOption.fetchActionStatus(this.driverProduct);
    }
}
