/*
 * Returns SdkUtils.isSdkSupported() from a background thread as the task result. The layout passed
 * to the constructor is ignored.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class ConnectionCheckTask extends AsyncTask {
    public ConnectionCheckTask(AppDriverPromotionLayout appDriverPromotionLayout) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return SdkUtils.isSdkSupported();
    }
}
