/*
 * Steers navigation and resource loads in the promotion WebView. The exit link closes the layout,
 * and appdriver or detect_uri links go to an external viewer. A track.gif load for an installed
 * app or openable URI builds a signed tracking GET, which UrlCheckTask sends off the UI thread
 * through checkUrlStatus.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class PromotionWebViewClient extends WebViewClient {
    private AppDriverPromotionLayout layout;

    public PromotionWebViewClient(AppDriverPromotionLayout appDriverPromotionLayout) {
        this.layout = appDriverPromotionLayout;
    }

    /**
     * Returns false on a 401 status or on a protocol or I/O error, and true for any other status.
     * Errors also set SdkConfig.trackingReady to null, which stops InstallTrackingThread from
     * resending saved records. The finally block shuts the connection manager down on every path.
     */
    static Boolean checkUrlStatus(String schemeName) {
        Boolean isUrlAccessible = Boolean.valueOf(true);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(schemeName);
        SdkUtils.logInfo("schemeNameUrl: ", schemeName);
        try {
            if (httpClient.execute(httpGet).getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                return Boolean.valueOf(false);
            }
        } catch (ClientProtocolException e) {
            SdkConfig.trackingReady = null;
            SdkUtils.logException("AppDriverPromotionLayout", "ClientProtocolException", e);
            return Boolean.valueOf(false);
        } catch (IOException e) {
            SdkConfig.trackingReady = null;
            SdkUtils.logException("AppDriverPromotionLayout", "IOException", e);
            return Boolean.valueOf(false);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return isUrlAccessible;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String exitUrl) {
        SdkUtils.logInfo("exitUrl", exitUrl);
        // The exit command closes the layout; returning true keeps the WebView from loading the
        // URL itself.
        if (exitUrl.equals("command://exit")) {
            AppDriverPromotionLayout.close(this.layout);
            return true;
        }
        Boolean startSharedUrl;
        String handlerValue = Uri.parse(exitUrl).getQueryParameter("handler");
        if (handlerValue != null && handlerValue.equals("internal:detect_uri")) {
            startSharedUrl = Boolean.valueOf(true);
        } else {
            startSharedUrl = Boolean.valueOf(exitUrl.startsWith("appdriver://") || exitUrl.startsWith("appdrivers://"));
        }
        if (startSharedUrl.booleanValue()) {
            String sharedUrl = null;
            if (exitUrl.startsWith("appdriver://")) {
                sharedUrl = exitUrl.replace("appdriver://", "http://");
                exitUrl = sharedUrl;
            } else if (exitUrl.startsWith("appdrivers://")) {
                sharedUrl = exitUrl.replace("appdrivers://", "https://");
                exitUrl = sharedUrl;
            } else {
                handlerValue = Uri.parse(exitUrl).getQueryParameter("handler");
                if (handlerValue == null || !handlerValue.equals("internal:detect_uri")) {
                    SdkUtils.logError("Invalid URL: ", exitUrl);
                    exitUrl = sharedUrl;
                }
            }
            Intent urlIntent = new Intent();
            urlIntent.setAction(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(exitUrl));
            // A missing handler app is only logged, and the method still returns true, so the
            // WebView stays on its page.
            try {
                AppDriverPromotionLayout.getLayoutContext(this.layout).startActivity(urlIntent);
            } catch (ActivityNotFoundException e) {
                SdkUtils.logException("PromotionWebViewClient", "shouldOverrideUrlLoading", e);
            }
            return true;
        }
        // Any other URL is loaded by the WebView as usual.
        return false;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        if (url.indexOf("track.gif") != -1) {
            Uri uri = Uri.parse(url);
            String campaignId = uri.getQueryParameter("campaign_id");
            String uriStr = uri.getQueryParameter("uri");
            String packageUri = uri.getQueryParameter("package");
            if (campaignId != null) {
                Boolean isTargetAvailable;
                // A package parameter is checked as an installed app first, and only without it is
                // the uri parameter checked. With neither, the result is null and nothing is sent.
                if (packageUri == null || "".equals(packageUri)) {
                    if (uriStr == null || "".equals(uriStr)) {
                        isTargetAvailable = null;
                    } else {
                        isTargetAvailable = AppDriverPromotionLayout.isUriAvailable(AppDriverPromotionLayout.getLayoutContext(this.layout), uriStr);
                    }
                } else {
                    isTargetAvailable = this.layout.isInstalledApp(AppDriverPromotionLayout.getLayoutContext(this.layout), packageUri);
                }
                if (isTargetAvailable != null && isTargetAvailable.booleanValue()) {
                    // TreeMap keeps the keys in sorted order for makeSignedParamString, which
                    // signs them with SdkConfig.secretKey.
                    SortedMap params = new TreeMap();
                    params.put("advertisement", "track");
                    AppDriverPromotionLayout.addMediaParams(this.layout, params);
                    AppDriverPromotionLayout.addDeviceParams(this.layout, params);
                    params.put("CAMPAIGN_ID".toLowerCase(), campaignId);
                    params.put("sdk", "1.0.3");
                    params.put("app", SdkConfig.appVersion);
                    String signedParams = SdkUtils.makeSignedParamString(params, SdkConfig.secretKey);
                    String baseUrl = SdkUtils.getBaseUrl();
                    String apiVersion = "3.1";
                    StringBuilder builder = new StringBuilder("");
                    // With base URL B and app id 42 the request is B3.1.42n?<signed params>, the
                    // same endpoint TrackingSender uses.
                    builder.append(baseUrl).append(apiVersion).append(".").append(SdkConfig.appId).append("n").append("?").append(signedParams);
                    // The array is passed whole as the task's params, and UrlCheckTask reads its
                    // first element.
                    new UrlCheckTask(this).execute(new StringBuilder[]{builder});
                }
            }
        }
    }
}
