/*
 * Starts install tracking from a static entry point. requestAppDriver stores the media id, signing
 * key and application context in SdkConfig. If the context is an Activity whose launch URI carries
 * click_id, it clears completed install files and saves that id. It then starts an
 * InstallTrackingThread. The mode setters and setRefresh only pass their values on to SdkConfig.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import net.jalnedor.appdriver.sdk.asia.compress.InstallTrackingThread;
import net.jalnedor.appdriver.sdk.asia.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;

public final class AppDriverTracker
{
    private static boolean initialized = false;

    /**
     * Deletes files in the app's files directory whose names fit the pattern: an "install",
     * followed later by "sendComplete", with no "cid" after that "install".
     */
    private static void deleteSentInstallFiles() {
        File[] sentFiles = SdkConfig.context.getFilesDir().listFiles(
                SdkUtils.regexFilter(".*install(?!.*cid).*sendComplete"));
        for (File sentFile : sentFiles)
            SdkConfig.context.deleteFile(sentFile.getName());
    }

    private static void startTracking(Context context, int mediaId, String signingKey, int trackingMode,
            String referrer, String unused) {
        SdkConfig.initialize(mediaId, signingKey, context.getApplicationContext());
        SdkConfig.setReferrer(referrer);
        try {
            // Only an Activity has a launch intent to read. Other contexts go straight to starting
            // the tracking thread.
            if (context instanceof Activity) {
                Uri data = ((Activity) context).getIntent().getData();
                if (data != null) {
                    String clickId = data.getQueryParameter("click_id");
                    if (clickId != null) {
                        SdkUtils.logInfo("AppDriverTracker", "click_id: " + clickId);
                        // Completed install files are removed before the new click id is written
                        // to appdriver_click_id.
                        deleteSentInstallFiles();
                        SdkUtils.writeFile("appdriver_click_id", clickId);
                    }
                }
            }
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The mode comes from the caller, and requestAppDriver passes 0.
            new InstallTrackingThread(context, new Handler(), trackingMode, null).start();
        } catch (NullPointerException|ClassCastException|UnsupportedOperationException e) {
        }
    }

    /**
     * Passes tracking mode 0 and null for both the referrer and the last argument.
     */
    public static void requestAppDriver( Context applicationContext, int mediaId, String signingKey )
    {
        startTracking(applicationContext, mediaId, signingKey, 0, null, null);
    }

    public static void setDevMode(boolean devMode) {
        SdkConfig.setDebugEnabled(Boolean.valueOf(devMode));
    }

    public static void setRefresh(int seconds, String url) {
        SdkConfig.setRefresh(seconds, url);
    }

    public static void setTestMode(boolean testMode) {
        SdkConfig.setLoggingEnabled(Boolean.valueOf(testMode));
    }

    public static void setVerboseMode(boolean verboseMode) {
        SdkConfig.setVerbose(Boolean.valueOf(verboseMode));
    }
}
