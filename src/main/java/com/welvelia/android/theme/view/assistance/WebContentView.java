/*
 * Wraps an inflated layout holding a WebView and exposes just client attachment and HTML loading
 * for AssistanceRouter. loadHtml remembers the last string it received and skips reloading when
 * the same content arrives again.
 */
package com.welvelia.android.theme.view.assistance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources.Arrays2;
import com.welvelia.android.theme.ThemeResources.Layouts;

/**
 * 
 * WebView wrapper
 * 
 */
public final class WebContentView implements ViewProvider {
    /** Internal use */
    protected static final String EMPTY = "";
    /** Root view */
    private View view;
    /** Web view */
    private WebView webView;
    /** Current loaded content */
    protected String currentUrl = null;


    /**
     * Instance constructor
     * 
     * @param ctx Android context
     */
    public WebContentView(final Context ctx) {
        {
            final LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.view = layoutInflater.inflate(Arrays2.web_content, null);
            this.webView = (WebView) this.view.findViewById(Layouts.web_content_webview);
            // The vertical scrollbar is drawn over the content instead of reserving its own width.
            this.webView.setVerticalScrollbarOverlay(true);                        
        }
    }

    /**
     * Set web view client
     * 
     * @param client webview client
     */
    public final void setWebViewClient(final WebViewClient client) {
        this.webView.setWebViewClient(client);
    }

    /**
     * Load html in view
     * 
     * @param urlSensor html content to be loaded
     */
    public final void loadHtml(final String urlSensor) {
        // Null or unchanged content is skipped, but the stored value is overwritten even for null.
        // For example, loading A, then null, then A loads A again.
        if (urlSensor != null && !urlSensor.equals(this.currentUrl)) {
            this.webView.clearView();
            // The HTML string is loaded directly as text/html in UTF-8 with no base URL, and
            // about:blank is used as the history URL.
            this.webView.loadDataWithBaseURL(null, urlSensor, "text/html", "utf-8", "about:blank");
            this.webView.refreshDrawableState();
        }
        this.currentUrl = urlSensor;
    }

    @Override
    public final View getView2() {
        return this.view;
    }

}
