package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionOption;

public final class ServerAvailabilityTask extends AsyncTask {
    private ServerAvailabilityTask(AppDriverPromotionOption appDriverPromotionOption) {
    }

    public ServerAvailabilityTask(AppDriverPromotionOption appDriverPromotionOption, byte b) {
        this(appDriverPromotionOption);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return SdkUtils.isSdkSupported();
    }
}
