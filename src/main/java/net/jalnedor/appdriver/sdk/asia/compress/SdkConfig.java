/*
 * Holds the SDK's settings and device details as static fields. initialize and the setters fill
 * them, and TrackingSender and PromotionWebViewClient read them to build signed requests.
 * initialize must run first: getMacAddress and getAndroidId use context without a null check, and
 * the manifest scan for the refresh URL runs only from initialize.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SdkConfig {
    public static int appId = 0;
    public static String appVersion = "";
    static String carrier = "";
    public static Context context = null;
    private static String deviceId = "";
    public static boolean privileged = false;
    static int refreshSeconds = 0;
    static String refreshUrl = null;
    static String referrer = null;
    static String simCarrier = "";
    public static String secretKey = "";
    public static Boolean trackingReady = null;
    private static Boolean verbose = Boolean.valueOf(false);

    /**
     * Reads the telephony device id and caches the first non-empty value. With no context or an
     * empty id it returns the cached value, which starts empty.
     */
    public static String getDeviceId() {
        String deviceIdCandidate;
        if ((deviceId == null || "".equals(deviceId)) && context != null) {
            deviceIdCandidate = SdkUtils.nullToEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            if (!deviceIdCandidate.equals("")) {
                deviceId = deviceIdCandidate;
            }
        }
        return deviceId;
    }

    // Builds the refresh URL from the first <data> scheme/host declared in the manifest
    private static void readManifestScheme() {
        String refreshScheme = null;
        String refreshHost = null;
        try {
            // The manifest is read from the app's own packaged assets. A missing package, I/O
            // error or parse error is ignored, leaving refreshUrl as it was.
            XmlResourceParser xmlResourceParser = context.createPackageContext(context.getPackageName(), 0).getAssets().openXmlResourceParser("AndroidManifest.xml");
            int eventType = xmlResourceParser.getEventType();
            while (true) {
                // Calling next before testing skips the initial START_DOCUMENT event.
                eventType = xmlResourceParser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    xmlResourceParser.close();
                    break;
                } else if (eventType == XmlPullParser.START_TAG && "data".equals(xmlResourceParser.getName())) {
                    // Each scheme or host attribute overwrites an earlier one, so across several
                    // data tags the last values seen are kept.
                    for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                        if (xmlResourceParser.getAttributeName(i).equals("scheme")) {
                            refreshScheme = xmlResourceParser.getAttributeValue(i);
                        } else if (xmlResourceParser.getAttributeName(i).equals("host")) {
                            refreshHost = xmlResourceParser.getAttributeValue(i);
                        }
                        SdkUtils.logInfo("attr", xmlResourceParser.getAttributeName(i));
                        SdkUtils.logInfo("attr", xmlResourceParser.getAttributeValue(i));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
        if (refreshScheme != null) {
            if (refreshHost == null) {
                refreshHost = "undefined";
            }
            refreshUrl = refreshScheme + "://" + refreshHost + "/";
        }
    }

    public static void initialize(int id, String key, Context applicationContext) {
        appId = id;
        secretKey = key;
        context = applicationContext;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo.versionName != null) {
                // For versionName 2.1 and versionCode 7 the value is 2.1-7. If getPackageInfo
                // fails, appVersion keeps its prior value.
                appVersion = new StringBuilder(packageInfo.versionName).append("-").append(packageInfo.versionCode).toString();
            } else {
                appVersion = "not defined";
            }
        } catch (NullPointerException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = SdkUtils.nullToEmpty(telephonyManager.getNetworkOperatorName());
        simCarrier = SdkUtils.nullToEmpty(telephonyManager.getSimOperatorName());
        // privileged becomes true when /system/bin/su exists and is never reset here; it adds
        // privileged=1 to tracking requests.
        if (new File("/system/bin/su").exists()) {
            privileged = true;
        }
        // A URL set through setRefresh before initialize takes precedence over the manifest
        // scheme.
        if (refreshUrl == null) {
            readManifestScheme();
        }
    }

    public static void setRefresh(int seconds, String url) {
        refreshSeconds = seconds;
        refreshUrl = url;
    }

    public static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    public static String getUserId() {
        return SdkUtils.getUuid();
    }

    public static void setLoggingEnabled(Boolean enabled) {
        SdkUtils.setLoggingEnabled(enabled);
    }

    /**
     * Returns the given id unchanged, or SdkUtils.getUuid() when it is null.
     */
    public static String ensureNotNull(String tempTrackingId) {
        if (tempTrackingId == null) {
            return SdkUtils.getUuid();
        }
        return tempTrackingId;
    }

    public static String getMacAddress() {
        String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        return SdkUtils.nullToEmpty(mac);
    }

    public static void setDebugEnabled(Boolean enabled) {
        SdkUtils.setVerboseLogging(enabled);
    }

    public static String getAndroidId() {
        return SdkUtils.nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * isVerbose reads this flag and makes TrackingSender add verbose=1; it is separate from the
     * SdkUtils logging switches.
     */
    public static void setVerbose(Boolean isVerbose) {
        verbose = isVerbose;
    }

    static boolean isVerbose() {
        return verbose.booleanValue();
    }
}
