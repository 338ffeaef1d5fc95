/*
 * Sends a tracking report for the given action (install by default) on its own thread, then
 * resends failed reports saved earlier. run makes the fresh send with a TrackingSender and lists
 * the saved appdriver_*incomplete_data records, sorted oldest first. It hands both to
 * launchBrowserFromFiles, which opens a browser on the last redirect URL returned. The browser
 * start is posted to the handler given to the constructor and run by BrowserLaunchRunnable through
 * the shared context field.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallTrackingThread extends Thread {
    private String action;
    Context context = null;
    private Handler handler;
    private int mode;

    public InstallTrackingThread(Context applicationContext, Handler parentHandler, int mode, String action) {
        this.context = applicationContext;
        this.handler = parentHandler;
        this.action = action;
        // The mode argument is not stored; mode is set to 1, so run always takes its case 1
        // branch.
        this.mode = 1;
    }

    private void launchBrowserFromFiles(List<File> targetFiles, String browserUrl) {
        for (File file : targetFiles) {
            String data = SdkUtils.readFile(file.getName());
            if (data != null) {
                String redirectUrl;
                try {
                    JSONObject record = new JSONObject(data);
                    // The tracking_mode, requirement and advertisement_type values are discarded.
                    // getInt still throws JSONException when a key is missing, so an incomplete
                    // record is logged and skipped.
                    record.getInt("tracking_mode");
                    TrackingSender sender = new TrackingSender(record.getString("ADVERTISEMENT".toLowerCase()));
                    if (record.has("REQUIREMENT".toLowerCase())) {
                        record.getString("REQUIREMENT".toLowerCase());
                    }
                    record.getInt("advertisement_type");
                    // Saved records are resent only while SdkConfig.trackingReady is non-null.
                    // checkUrlStatus sets it to null after a network error.
                    if (SdkConfig.trackingReady == null) {
                        continue;
                    }
                    if (sender.isSendComplete()) {
                        redirectUrl = null;
                    } else if (sender.isWithinRetryWindow()) {
                        redirectUrl = null;
                    } else {
                        sender.sendTracking();
                        redirectUrl = sender.redirectUrl;
                    }
                } catch (JSONException e) {
                    SdkUtils.logException("AppDriverTrackerThread", "falied to parse json", e);
                    redirectUrl = null;
                }
                // Files come in ascending timestamp order, so a newer record's redirect replaces
                // one from an older record or from the fresh send.
                if (redirectUrl != null) {
                    browserUrl = redirectUrl;
                }
            }
        }
        if (browserUrl != null && this.context != null) {
            SdkUtils.logVerbose("AppDriverTrackerThread", "launch browser:" + browserUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            // From an activity, NO_HISTORY drops the browser activity from history once the user
            // leaves it.
            if (this.context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            this.handler.post(new BrowserLaunchRunnable(this, intent));
        }
    }

    @Override
    public final void run() {
        if (SdkUtils.isSdkSupported()) {
            switch (this.mode) {
                case 1:
                    if (this.action == null) {
                        this.action = "install";
                    }
                    // the records of earlier failures, listed before the first report can add one
                    List<File> targetFiles = Arrays.asList(SdkConfig.context.getFilesDir().listFiles(new IncompleteDataFilter(this)));
                    Collections.sort(targetFiles, new TimestampComparator(this));
                    TrackingSender sender = new TrackingSender(this.action);
                    String redirectUrl = null;
                    // A fresh send happens only when this action has no saved record, is not
                    // complete and is not inside a Retry-After window. For example, a failed first
                    // install send saves appdriver_install_incomplete_data, so the next run skips
                    // this branch and resends that record from the file list.
                    if (SdkUtils.readFile(sender.fileName("incomplete_data")) == null && !sender.isSendComplete()
                            && !sender.isWithinRetryWindow()) {
                        sender.sendTracking();
                        redirectUrl = sender.redirectUrl;
                    }
                    launchBrowserFromFiles(targetFiles, redirectUrl);
                    return;
                default:
                    return;
            }
        }
    }
}
