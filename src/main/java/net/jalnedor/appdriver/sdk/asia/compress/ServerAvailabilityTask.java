/*
 * Returns SdkUtils.isSdkSupported() from a background thread. The option passed to the constructor
 * is not kept.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

public final class ServerAvailabilityTask extends AsyncTask {
    public ServerAvailabilityTask(AppDriverPromotionOption appDriverPromotionOption) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return SdkUtils.isSdkSupported();
    }
}
