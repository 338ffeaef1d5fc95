package com.fensaria.utility;

import android.webkit.WebViewClient;

/**
 * The web overlay's client: the pages' links load inside the overlay (WebViewClient's default).
 */
public class MyWebViewClient extends WebViewClient {
}
