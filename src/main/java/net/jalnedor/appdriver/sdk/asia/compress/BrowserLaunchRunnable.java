/*
 * Starts the given intent with the tracking thread's context field. InstallTrackingThread posts it
 * to its handler, so startActivity runs on that handler's thread.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Intent;

final class BrowserLaunchRunnable implements Runnable {
    private final Intent intent;
    private InstallTrackingThread tracker;

    BrowserLaunchRunnable(InstallTrackingThread installTrackingThread, Intent intent) {
        this.tracker = installTrackingThread;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.tracker.context.startActivity(this.intent);
    }
}
