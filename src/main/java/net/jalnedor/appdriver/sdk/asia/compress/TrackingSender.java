/*
 * Sends one signed tracking GET for a named advertisement and records the outcome in three files
 * named by fileName. incomplete_data holds a pending record with a resend counter, which
 * InstallTrackingThread resends. retryAfter holds a date before which nothing is sent or saved,
 * and sendComplete marks the report done. A 307 response supplies redirectUrl, which the thread
 * opens in a browser. Callers check isSendComplete and isWithinRetryWindow before sendTracking.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.Build;

import java.io.IOException;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

final class TrackingSender {
    String redirectUrl;
    private final String advertisement;

    TrackingSender(String advertisement) {
        this.advertisement = advertisement;
    }

    // appdriver_<advertisement>_incomplete_data, _retryAfter and _sendComplete
    String fileName(String suffix) {
        return "appdriver_" + advertisement + "_" + suffix;
    }

    private void scheduleRetry(String retryAfter) {
        SdkUtils.logVerbose("AppDriverTrackingSender", "Retry-After is " + retryAfter);
        // Retry-After must be whole seconds; 120 gives a date 120000 ms from now, stored as text
        // by SdkUtils.formatDate.
        String retryAfterStr = SdkUtils.formatDate(new Date(new Date().getTime() + ((long) (Integer.parseInt(retryAfter) * 1000))));
        SdkUtils.writeFile(fileName("retryAfter"), retryAfterStr);
    }

    private void saveTrackingRecord() {
        int counter;
        // Nothing is saved once the report is complete or while a retry date is pending, so a save
        // must come before a new retryAfter file is written.
        if (!isSendComplete() && !isWithinRetryWindow()) {
            JSONObject obj = new JSONObject();
            try {
                String data = SdkUtils.readFile(fileName("incomplete_data"));
                if (data != null) {
                    JSONObject saved = new JSONObject(data);
                    // The old record is deleted before the counter check, so a record already at 5
                    // is dropped. Saves run 0 to 5, and the next failure leaves no file.
                    SdkConfig.context.deleteFile(fileName("incomplete_data"));
                    counter = saved.getInt("resend_counter");
                    if (counter >= 5) {
                        return;
                    }
                    counter++;
                } else {
                    counter = 0;
                }
                SdkUtils.logVerbose("makejson", "making json data");
                obj.put("tracking_mode", 0);
                obj.put("ADVERTISEMENT".toLowerCase(), advertisement);
                obj.put("resend_counter", counter);
                obj.put("advertisement_type", 0);
                // A fresh timestamp on each save moves the record to the end of the oldest-first
                // resend order.
                obj.put("timestamp", new Date().getTime());
                SdkUtils.writeFile(fileName("incomplete_data"), obj.toString());
            } catch (NullPointerException e) {
                SdkUtils.logException("AppDriverTrackingSender", "createFile", e);
            } catch (JSONException e) {
                SdkUtils.logException("AppDriverTrackingSender", "createFile", e);
            }
        }
    }

    void sendTracking() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // Redirects are not followed, so a 307 and its Location header reach this code. Connect
        // and read each time out after 5 seconds.
        HttpClientParams.setRedirecting(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        // TreeMap keeps the parameters in sorted key order for signing.
        SortedMap params = new TreeMap();
        params.put("sdk", "1.0.3");
        params.put("app", SdkConfig.appVersion);
        params.put("carrier", SdkConfig.carrier);
        params.put("spn", SdkConfig.simCarrier);
        params.put("system", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("advertisement", advertisement);
        params.put("user", SdkConfig.getUserId());
        params.put("mac", SdkConfig.getMacAddress());
        params.put("androidid", SdkConfig.getAndroidId());
        // A click id saved under appdriver_click_id is attached when present.
        String clickId = SdkUtils.readFile("appdriver_click_id");
        if (clickId != null) {
            params.put("click_id", clickId);
        }
        if (SdkConfig.privileged) {
            params.put("privileged", "1");
        }
        StringBuilder refreshValue = new StringBuilder().append(SdkConfig.refreshSeconds).append(";URL=");
        if (SdkConfig.refreshUrl != null) {
            params.put("refresh", refreshValue.append(SdkConfig.refreshUrl).toString());
        }
        // With app id 42 the URL is the base URL followed by 3.1.42n.
        String urlString = SdkUtils.getBaseUrl() + "3.1." + SdkConfig.appId + "n";
        if (SdkConfig.isVerbose()) {
            params.put("verbose", String.valueOf(1));
        }
        String urlParamString = SdkUtils.makeSignedParamString(params, SdkConfig.secretKey);
        StringBuilder promotionUrlStr = new StringBuilder();
        promotionUrlStr.append(urlString).append("?").append(urlParamString);
        String sendUrl = promotionUrlStr.toString();
        HttpGet httpGet = new HttpGet(sendUrl);
        SdkUtils.logInfo("sendUrl: ", sendUrl);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            int actionStatus = response.getStatusLine().getStatusCode();
            SdkUtils.logInfo("action status: ", String.valueOf(actionStatus));
            Header header;
            Header locationHeader;
            String redirectLocation;
            // Any status of 400 or above keeps the report pending for a later resend.
            if (actionStatus >= HttpStatus.SC_BAD_REQUEST) {
                SdkUtils.logInfo("AppDriverTrackingSender", "failed to send");
                saveTrackingRecord();
            } else if (actionStatus == HttpStatus.SC_TEMPORARY_REDIRECT) {
                SdkUtils.logInfo("AppDriverTrackingSender", "received 307");
                header = response.getFirstHeader("Retry-After");
                locationHeader = response.getFirstHeader("Location");
                redirectLocation = locationHeader == null ? null : locationHeader.getValue();
                // The record is saved before scheduleRetry writes retryAfter, because
                // saveTrackingRecord does nothing inside a retry window. A 307 without Location is
                // only logged and changes no state.
                if (redirectLocation != null) {
                    saveTrackingRecord();
                    if (header != null) {
                        scheduleRetry(header.getValue());
                    }
                    this.redirectUrl = redirectLocation;
                } else {
                    SdkUtils.logError("AppDriverTrackingSender", "no Location header in 307 response");
                }
            } else {
                // Every other status below 400 counts as success. A Retry-After header still keeps
                // the report pending; otherwise the record is removed and sendComplete is stamped
                // with the current date.
                SdkUtils.logInfo("AppDriverTrackingSender", "received 200");
                header = response.getFirstHeader("Retry-After");
                if (header != null) {
                    saveTrackingRecord();
                    scheduleRetry(header.getValue());
                } else {
                    SdkUtils.logInfo("AppDriverTrackingSender", "request complete");
                    SdkConfig.context.deleteFile(fileName("incomplete_data"));
                    SdkUtils.writeFile(fileName("sendComplete"), SdkUtils.formatDate(new Date()));
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException is only logged and saves nothing, while network and protocol
            // errors keep the report pending.
            SdkUtils.logException("AppDriverTrackingSender", "failed to send request", e);
        } catch (ClientProtocolException e) {
            SdkUtils.logException("AppDriverTrackingSender", "failed to send request", e);
            saveTrackingRecord();
        } catch (IOException e) {
            SdkUtils.logException("AppDriverTrackingSender", "failed to send request", e);
            saveTrackingRecord();
        }
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Only the presence of the sendComplete file matters; its date is never checked.
     */
    boolean isSendComplete() {
        String filename = fileName("sendComplete");
        String completeDate = SdkUtils.readFile(filename);
        SdkUtils.logInfo("AppDriverTrackingSender", "checking file " + filename);
        if (completeDate != null) {
            SdkUtils.logInfo("AppDriverTrackingSender", "sending is completed");
            return true;
        }
        return false;
    }

    boolean isWithinRetryWindow() {
        boolean withinRetryTime = false;
        String filename = fileName("retryAfter");
        String retryTime = SdkUtils.readFile(filename);
        if (retryTime != null) {
            Date savedRetryAfterDate = SdkUtils.parseDate(retryTime);
            Date currentTime = new Date();
            // Date.compareTo gives -1 only for a date before now, so a retry date equal to the
            // current time still counts as within the window.
            if (savedRetryAfterDate.compareTo(currentTime) != -1) {
                SdkUtils.logVerbose("AppDriverTrackingSender", "filename:" + filename);
                SdkUtils.logVerbose("AppDriverTrackingSender", "within retry after time");
                withinRetryTime = true;
            }
        }
        return withinRetryTime;
    }
}
