package com.welvelia.android.h.banner;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads an ad page into a WebView and reports its end, its failure and the links it asks for.
 */
final class WebBannerLoader {

    interface Callback {
        void onReady();

        void onLinkRequested(String link);

        void onFailed();
    }

    private final WebView webView;
    private final Callback callback;

    WebBannerLoader(Activity activity, WebView webView, Callback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    /**
     * A page that fails never reports ready. In an expanded page any link leaves for the given
     * link; otherwise the link the page asks for is handed on.
     */
    final void load(String url, final boolean expanded, final String link) {
        webView.setWebViewClient(new WebViewClient() {
            private boolean failed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    callback.onReady();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                callback.onFailed();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requested) {
                callback.onLinkRequested(expanded && link != null ? link : requested);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
