/*
 * Background task returning SdkUtils.isSdkSupported(); PromotionHostActivity waits on its get()
 * result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class AvailabilityTask extends AsyncTask {
    AvailabilityTask(PromotionHostActivity promotionHostActivity) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return SdkUtils.isSdkSupported();
    }
}
