/*
 * Static helpers for the SDK: logging gated by two flags that also choose the server base URL,
 * dates in one fixed pattern, screen orientation, private-file storage through SdkConfig.context,
 * and request signing. The readiness path runs isSdkSupported into checkServerStatus. That method
 * reads a stop marker with readFile, builds a signed query with makeSignedParamString and
 * sha256Hex, and pings the server. It records the outcome in SdkConfig.trackingReady and, on 401,
 * in a marker file. The flags and the SdkConfig fields are shared static state, and
 * SdkConfig.context must be set before any file or network helper runs. getUuid keeps a stable
 * identifier by storing the first generated value.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class SdkUtils {
    /**
     * Chooses the development branch in getBaseUrl and enables logVerbose; it is unboxed in each
     * if, so the setter must not be given null.
     */
    private static Boolean verboseLogging = false;
    /**
     * Gates logInfo, logError and logException; like verboseLogging it is unboxed when checked, so
     * null must not be stored.
     */
    private static Boolean loggingEnabled = false;

    /**
     * Returns a new filter on each call; String.matches recompiles the pattern for every file name
     * tested.
     */
    public static FilenameFilter regexFilter(String pattern) {
        return new RegexFilenameFilter(pattern);
    }

    /**
     * 接続先サーバのベースURLを返す。
     *
     * @return ベースURL
     */
    public static String getBaseUrl() {
        String baseUrl = "";

        // verboseLogging is tested first, so when both flags are on the verbose branch wins; the
        // result is the prefix checkServerStatus builds its ping URL on.
        if (verboseLogging) {
            // Verbose mode uses a local dev server instance.
            baseUrl = "http://192.168.50.38:3003/";
        } else if (loggingEnabled) {
            // Plain logging only logs: the requests still go to the server.
            baseUrl = "https://sdk-api.example/";
        } else {
            baseUrl = "https://sdk-api.example/";
        }
        return baseUrl;
    }

    public static String getOrientationName(Activity activity) {
        // Any orientation other than landscape, including undefined, is reported as portrait,
        // matching the two names setOrientation accepts.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    static String nullToEmpty(String value) {
       return value == null ? "" : value;
    }

    /**
     * String型からDateへのparse。 SDK内で一貫して使用されるべき日付フォーマットであり、正しくフォーマットされていない場合はnullを返します。
     *
     *
     * @param date
     * @return フォーマット済みのDate
     */
    static Date parseDate(String date) {
        Date formattedDate = null;
        try {
            // A new format is built on each call because SimpleDateFormat keeps mutable state;
            // parse(String) accepts text that starts with a matching value and does not reject
            // characters left after it.
            formattedDate = createDateFormat().parse(date);
        } catch (ParseException e) {
            // The failure is logged only when loggingEnabled is set, and the method then returns
            // null, so callers must handle null.
            logException("AppDriverUtil", "convertStringToDate", e);
        }
        return formattedDate;
    }
    /**
     * Dateからの文字列format。
     *
     * @param date formatされる日付
     * @return formatされた文字列
     */
    static String formatDate(Date date) {
        // Uses the same pattern and zone as parseDate, so a formatted value parses back to the
        // same second; milliseconds are dropped.
        return createDateFormat().format(date);
    }

    /**
     * SimpleDateFormatを生成する。
     *
     * @return SimpleDateFormat
     */
    private static DateFormat createDateFormat() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Both directions use JST, so the stored strings carry no zone suffix yet stay consistent
        // whatever the device's default zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("JST"));
        return dateFormat;
    }

    /**
     * 与えられたActivityに指定された方向(landscape or portrait)を設定します。
     *
     * @param activity
     * @param orientationName 指定される方向
     */
    public static void setOrientation(Activity activity, String orientationName) {
        // Written as "landscape".equals, so a null name does not throw and falls through to
        // portrait.
        if ("landscape".equals(orientationName)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * ロギングを行うためのフラッグを設定します。
     *
     * @param logging ロギングを行うか否か。
     */
    static void setLoggingEnabled(Boolean logging) {
        loggingEnabled = logging;
    }

    /**
     * 詳細ロギングを行うためのフラッグを設定します。
     *
     * @param logging 詳細ロギングを行うか否か。
     */
    static void setVerboseLogging(Boolean logging) {
        verboseLogging = logging;
    }

    /**
     * デバッグログ出力のための関数
     * 
     * @param tag
     * @param msg
     */
    public static void logInfo(String tag, String msg) {
        if (loggingEnabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * ログ出力のための関数
     * 
     * @param tag
     * @param msg
     */
    static void logVerbose(String tag, String msg) {
        if (verboseLogging) {
            // Depends only on verboseLogging, not loggingEnabled, so verbose lines can appear
            // while ordinary logging is off.
            Log.i(tag, msg);
        }
    }

    /**
     * 
     * @param tag　文字列
     * @param function 文字列
     * @param e　Exception
     */
    public static void logException(String tag, String function, Throwable e) {
        String MESSAGE = ": ";
        if (loggingEnabled) {
            // Builds "function: exception"; for example function "parseDate" logs "parseDate: "
            // followed by e.toString(), and a null function becomes "null" through String.valueOf.
            String exception = new StringBuilder(String.valueOf(function))
                    .append(MESSAGE).append(e.toString()).toString();

            Log.e(tag, exception);
        }
    }

    public static void logError(String tag, String msg) {
        if (loggingEnabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * ネットワーク接続状態を返す
     * 
     * @return true:接続中
     */
    public static boolean isNetworkAvailable() {
        // Throws NullPointerException if SdkConfig.context has not been set.
        ConnectivityManager connectivity = (ConnectivityManager) SdkConfig.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as not connected.
        if (connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    /**
     * This function returns true when SDK is supported.
     * 
     * @return true: SDK can work.
     */
    static boolean isSdkSupported() {
        String version = Build.VERSION.RELEASE;
        logInfo("AppDriverUtil", "OS version : " + version);
        // Only release "1.6" is rejected here; any other version string passes this check.
        // Short-circuit order matters: the server ping only runs when the version check passes and
        // a context is set.
        return !version.equals("1.6") && SdkConfig.context != null && checkServerStatus();
    }

 

    /**
     * ファイルからデータを取得する。<br>
     * データ取得に失敗した場合、NULLを返却いたします。
     * 
     * @param fileName
     * @return String
     */
    static String readFile(final String fileName) {
        logInfo("AppDriverUtil", fileName);
        // Lines are appended without their line breaks, so a file written as "a\nb" is read back
        // as "ab"; the UUID and the stop marker are single-line values.
        StringBuilder data = new StringBuilder();
        try {
            FileInputStream input = SdkConfig.context.openFileInput(fileName);
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            BufferedReader buffer = new BufferedReader(reader);
            String eachLine = null;
            while ((eachLine = buffer.readLine()) != null) {
                data.append(eachLine);
            }
            buffer.close();
            reader.close();
            input.close();

        } catch (NullPointerException e) {
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return data.toString();
    }

    /**
     * ファイルにデータを保存する。<br>
     * 
     * @param fileName
     * @param data
     */
    public static void writeFile(final String fileName, final String data) {
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending to it.
            FileOutputStream fos = SdkConfig.context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(
                    new OutputStreamWriter(fos, "UTF-8"));
            pw.append(data);
            pw.close();
            fos.close();

        } catch (NullPointerException e) {
            return;
        } catch (UnsupportedEncodingException e) {
            return;
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * UUIDを取得する
     * 
     * @return UUIDの文字列
     */
    static String getUuid() {
        String fileName = "appdriver_uuid";
        String uuid = readFile(fileName);

        // Null means the file was missing or unreadable; a fresh random UUID is then generated and
        // stored, so later calls return the same value as long as the write succeeded.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            writeFile(fileName, uuid);
        }

        return uuid;
    }

    /**
     * 渡された文字列を連結します
     * 
     * @param addStr
     *            追加の文字列
     * @return StringBuilder
     */
    private static StringBuilder concatStrings(String... addStr) {
        StringBuilder builder = new StringBuilder();
        for (String value : addStr) {
            builder.append(value);
        }
        return builder;
    }

    /**
     * 文字列のSHA-256ハッシュを16進数の文字列に変換して戻す
     * 
     * @param text
     *            対象の文字列
     * @return SHA-256のmessageDigestの出力から変換された文字列
     */
    private static String sha256Hex(String text) {

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            logException("AppDriverUtil", "sha256ToHexString", e);
        }
        StringBuilder backHexString = new StringBuilder();

        messageDigest.update(text.getBytes());

        byte[] digest = messageDigest.digest();

        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255; for example byte -1 becomes 255
            // and prints as "ff".
            int n = digest[i] & 0xff;
            String hexStr = Integer.toHexString(n);
            int hexStrLength = hexStr.length();
            // Values below 16 give one hex digit and are padded, e.g. 10 gives "a" then "0a", so a
            // 32-byte SHA-256 digest yields 64 characters.
            if (hexStrLength != 1) {
                backHexString.append(hexStr);
            } else {
                backHexString.append("0").append(hexStr);
            }
        }

        return backHexString.toString();
    }

    /**
     * 署名付きの文字列を生成する
     * 
     * @param paramMap
     *            パラメータValueのTreeMap
     * @param secretKey
     *            ダイジェストに付加する鍵
     * @return 生成された文字列
     */
    public static String makeSignedParamString(SortedMap<String, String> paramMap,
    		String secretKey) {
        // Parameters come out in the SortedMap's key order, so the same entries give the same
        // query and digest input.
        StringBuilder params = new StringBuilder();
        StringBuilder digestTextStr = new StringBuilder();
        String digestTextDivider = ";";

        // Example: {a="x y", b="1"} with key k gives "a=x+y&b=1&digest=" plus sha256Hex("x
        // y;1;k"); the query uses URL-encoded values, while the digest input uses raw values, each
        // followed by ';', then the key.
        for (String paramKey : paramMap.keySet()) {
            params.append(paramKey).append("=");
            try {
                params.append(URLEncoder.encode(paramMap.get(paramKey),
                        "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logException("AppDriverUtil", "makeSignedParamString", e);
            }
            params.append("&");
            digestTextStr.append(paramMap.get(paramKey)).append(digestTextDivider);
        }

        digestTextStr.append(secretKey);

        // a long string for digest string
        String digestsrc = digestTextStr.toString();

        String digest = sha256Hex(digestsrc);

        // The trailing '&' left by the loop separates the last parameter from digest.
        params.append("digest=").append(digest);

        return params.toString();
    }

    /**
     * 各APIの接続可否を確認する
     * 
     * @return true:server status is available
     */
    private static boolean checkServerStatus() {
        // Stays false on the stop-marker path, on 401 and on network errors; it becomes true for
        // any other HTTP status.
        boolean serverAvailableFlag = false;

        // Return SdkConfig.trackingReady here if there is already a value
        // because it has been checked once.
        if (SdkConfig.trackingReady != null) {
            return SdkConfig.trackingReady;
        }

        String key = concatStrings("appdriver_", "stop_sdk").toString();
        String stopped = readFile(key);
        // The marker file holds the app id of a stopped app; a matching id caches false without
        // any request, while a different id triggers a fresh ping.
        if (stopped != null && stopped.equals(String.valueOf(SdkConfig.appId))) {
            SdkConfig.trackingReady = false;
        } else {
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Connect and read timeouts of 5000 ms each bound how long this blocking call can hold
            // its thread.
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    5000);
            HttpConnectionParams.setSoTimeout(httpParams,
                    5000);

            SortedMap<String, String> paramMap = new TreeMap<String, String>();
            paramMap.put("app", String.valueOf(SdkConfig.appId));

            // A 401 response stops the SDK for this app; the result is kept in a file.
            StringBuilder baseUrl = concatStrings(getBaseUrl(), "3", ".", "0", ".", String.valueOf(SdkConfig.appId), "z");

            String getParam = SdkUtils.makeSignedParamString(paramMap, SdkConfig.secretKey);
            
            // For app id 12 the URL is the base URL followed by "3.0.12z?app=12&digest=" and the
            // hex digest of "12;" plus the secret key.
            StringBuilder url = baseUrl.append("?").append(getParam);

            HttpGet get = new HttpGet(url.toString());

            try {
                HttpResponse response = client.execute(get);
                int status = response.getStatusLine().getStatusCode();
                // A 401 is cached both in trackingReady and in the marker file, so this process
                // and later runs skip the ping.
                if (status == HttpStatus.SC_UNAUTHORIZED) {
                    SdkConfig.trackingReady = false;
                    SdkUtils.writeFile(key, String.valueOf(SdkConfig.appId));

                    SdkUtils.logInfo("AppDriverUtil", "ping response is 401");
                } else {
                    // If it's 200, we can go.
                    if (status == HttpStatus.SC_OK) {
                        SdkUtils.logInfo("AppDriverUtil", "ping response is 200");
                        SdkConfig.trackingReady = true;
                    } else {
                        SdkUtils.logInfo("AppDriverUtil", "ping response is not 401 or 200. It's " + status);
                    }
                    // Statuses other than 401 do not stop the SDK.
                    serverAvailableFlag = true;
                }
            } catch (ClientProtocolException e) {
                // Resetting to null keeps a failed request from being cached, so a later call
                // retries; this call returns false.
                SdkConfig.trackingReady = null;
                logException("AppDriverUtil", "ClientProtocolException", e);
            } catch (IOException e) {
                SdkConfig.trackingReady = null;
                logException("AppDriverUtil", "IOException", e);
            } // try end
            // Runs after the try, so both the response path and the caught-exception paths release
            // the client's connections.
            client.getConnectionManager().shutdown();
        } // if (stopped != null && stopped.equals(appId)) end

        return serverAvailableFlag;
    }

}
