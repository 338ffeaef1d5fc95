/*
 * Calls AppDriverPromotionLayout.canReachServer on a background thread for the layout passed to
 * the constructor. Whatever that call returns becomes the task result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class ConnectionTestTask extends AsyncTask {
    private AppDriverPromotionLayout layout;

    public ConnectionTestTask(AppDriverPromotionLayout appDriverPromotionLayout) {
        this.layout = appDriverPromotionLayout;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return AppDriverPromotionLayout.canReachServer(this.layout);
    }
}
