/*
 * Sends the tracking URL built in onLoadResource through checkUrlStatus on a background thread and
 * returns its Boolean.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class UrlCheckTask extends AsyncTask {
    private PromotionWebViewClient owner;

    UrlCheckTask(PromotionWebViewClient promotionWebViewClient) {
        this.owner = promotionWebViewClient;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        StringBuilder schemeName = new StringBuilder();
        // The varargs array is the StringBuilder[] passed to execute, so the cast holds, and only
        // its first element is used.
        StringBuilder[] builders = (StringBuilder[]) params;
        if (builders != null) {
            schemeName = builders[0];
        }
        return PromotionWebViewClient.checkUrlStatus(schemeName.toString());
    }
}
