package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class AvailabilityTask extends AsyncTask {
    private AvailabilityTask(PromotionHostActivity promotionHostActivity) {
    }

    AvailabilityTask(PromotionHostActivity promotionHostActivity, byte b) {
        this(promotionHostActivity);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return SdkUtils.isSdkSupported();
    }
}
