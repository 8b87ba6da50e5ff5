/*
 * Passes the URL and extra HTTP headers straight to WebView.loadUrl(String, Map). The lint
 * annotation silences the API-level warning, and no level check is made here.
 */
package com.welvelia.android.view.compat;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import java.util.Map;

/**
 * Direct call to {@link WebView#loadUrl(String, Map)}
 */
public class WebViewCompat {

    @SuppressLint("NewApi")
    public static void loadUrlWithHeaders(WebView aWebView, String aUrl, Map<String, String> aHeaders) {
        aWebView.loadUrl(aUrl, aHeaders);
    }
}
