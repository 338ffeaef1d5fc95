/*
 * Returns SdkUtils.isSdkSupported() from a background thread as the task result. The activity
 * passed to the constructor is not kept.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity;

public final class ActivityAvailabilityTask extends AsyncTask {
    public ActivityAvailabilityTask(AppDriverPromotionActivity appDriverPromotionActivity) {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return SdkUtils.isSdkSupported();
    }
}
