/*
 * Serves assistance pages as a BaseScreen by loading HTML into one reusable WebContentView.
 * buildView maps a view id to a content URL, keeps it in currentPath, obtains a web view, asks
 * ContentLoader for the HTML and loads it. ContentLoader returns null while its background fetch
 * runs, so a later buildView for the same path is what picks up the cached page.
 * LoadingWebViewClient keeps the loading flag in step with page callbacks and asks the host to
 * reload the view on error. onHide and onDestroy detach the client and drop the current view.
 */
package com.welvelia.android.theme.view.assistance;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.util2.DownloadUrls;

import java.io.File;

/**
 * 
 * Assistance menu screen
 *
 */
public final class AssistanceRouter extends BaseScreen {    
    /** Internal use : empty */
    protected static final String EMPTY = "";
    /** Reference on current loaded content path */
    protected String currentPath = null;
    /** Html content loader */
    protected ContentLoader contentLoader;
    /** Loading flag */
    protected boolean loading = false;
    /** Web view client to handle loading state */
    private final WebViewClient webViewClient;
    
    /**
     * Internal use : inner class to handle loading state
     */
    final class LoadingWebViewClient extends WebViewClient {
        
        /** Android context */
        final Context context;
        
        
        /**
         * Instance constructor
         * 
         * @param ctx Android context
         */
        public LoadingWebViewClient(final Context ctx) {
            this.context = ctx;
        }
        
        
        @Override
        public final void onPageFinished(final WebView view, final String url) {
            // The loading flag is cleared when a page finishes and set when one starts, so it
            // tracks the web view's own progress.
            AssistanceRouter.this.loading = false;            
            AssistanceRouter.noOp();            
        }        
        
        @Override
        public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            AssistanceRouter.this.loading = true;            
            AssistanceRouter.noOp();
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            AssistanceRouter.this.loading = false;
            AssistanceRouter.noOp();            
            // A reload is only requested while the activity is not finishing. The reload rebuilds
            // the view through buildView, and after a failed fetch ContentLoader hands back its
            // header-only error page once.
            if (!AssistanceRouter.this.host.getActivity().isFinishing()) {
                AssistanceRouter.this.host.reloadView();
            }
        }        
    }
    

    /**
     * Assistance router constructor
     * 
     * @param host host
     * @param loader help content loader
     */
    public AssistanceRouter(final ActivityHost host, final ContentLoader loader) {
        // The single client built here is attached to every web view this router hands out, so all
        // of them report to the same loading flag.
        super(host);
        this.contentLoader = loader;
        this.webViewClient = new LoadingWebViewClient(this.activity);
    }
    
    /**
     * Internal use
     */
    protected static void noOp() {
        // NOSONAR nothing to do
    }


    /**
     * Release web view
     */
    private void releaseWebView() {
        // The client is detached before the view is dropped, so a discarded WebView no longer
        // calls back into this router.
        if (this.currentView != null) {
            if (this.currentView instanceof WebContentView) {
                ((WebContentView) this.currentView).setWebViewClient(null);
            }
            this.currentView = null;            
        }
    }
    
    /**
     * Get a web view instance
     * 
     * @return new or existing instance
     */
    private WebContentView obtainWebView() {
        WebContentView webView;
        // An existing WebContentView is reused, so moving between assistance pages keeps one
        // WebView; any other kind of current view is released first.
        if (this.currentView != null && this.currentView instanceof WebContentView) {
            webView = (WebContentView) this.currentView;
        } else {
            releaseWebView();
            webView = new WebContentView(this.activity);
        }
        // The client is attached on every call, covering both new and reused views.
        webView.setWebViewClient(this.webViewClient);
        return webView;
    }

    @Override
    public final ViewProvider buildView(final String viewId, final Bundle params) {        
        final WebContentView webView;
        // For the webview id, a "/id" parameter replaces currentPath. When it is missing, the
        // previous path is kept, so a rebuild through reloadView shows the last page again. If no
        // path was ever set, the method falls through and returns null.
        if ("/assistance/webview".equals(viewId)) {
            if (params != null) {
                // set current path from id if present
                final String id = params.getString("/id");
                final String contentPath = ContentParser.buildContentUrl(id);
                // buildContentUrl formats even a null id into a non-null string, so the separate
                // id check is what stops a missing id from replacing the path.
                if (contentPath != null && id != null) {
                    this.currentPath = contentPath;
                }
            }
            if (this.currentPath != null) {
                webView = obtainWebView();
                this.loading = true;
                // On the first request for a path this returns null while the fetch runs, and
                // loadHtml ignores null, so the web view keeps whatever it showed before.
                final String html = this.contentLoader.loadContent(this.currentPath);
                webView.loadHtml(html);
                return webView;
            }
        } else {
            
            if ("/assistance/legacy".equals(viewId)) {
                // The legacy and licensing pages are files under "moreinfo" below the
                // application's download URL, while the conso page sits under "common" below the
                // base URL.
                StringBuilder path = DownloadUrls.createDownloadUrl(this.application); 
                path.append("moreinfo").append(File.separator);
                this.currentPath = path.append("mentions.xml").toString();
                webView = obtainWebView();
                final String html = this.contentLoader.loadContent(this.currentPath);
                webView.loadHtml(html);
                return webView;
                
            } else if ("/assistance/licensing".equals(viewId)) {
                StringBuilder path = DownloadUrls.createDownloadUrl(this.application); 
                path.append("moreinfo").append(File.separator);
                this.currentPath = path.append("licensing.xml").toString();                
                webView = obtainWebView();
                final String html = this.contentLoader.loadContent(this.currentPath);
                
                webView.loadHtml(html);
                return webView;
            } else if ("/assistance/conso".equals(viewId)) {
                StringBuilder path = DownloadUrls.createBaseUrlBuilder();
                path.append("common").append(File.separator);
                this.currentPath = path.append("conso.xml").toString();             
                webView = obtainWebView();
                final String html = this.contentLoader.loadContent(this.currentPath);
                webView.loadHtml(html);
                return webView;
            } else if (viewId.startsWith("/assistance/id")) {
                // content id follows "/id/"
                final String idPrm = viewId.substring(viewId.indexOf("/id") + 3 + 1);
                if (idPrm != null) {
                    this.currentPath = ContentParser.buildContentUrl(idPrm);                    
                    webView = obtainWebView();
                    final String html = this.contentLoader.loadContent(this.currentPath);                    
                    webView.loadHtml(html);
                    return webView;
                }
            }
        }
        // Unknown view ids, and webview requests with no path, yield null.
        return null;
    }   
   
    
    @Override
    public final void onHide(final String viewId) {
        // Hiding clears the flag and drops the view, so the next buildView starts from a fresh
        // WebContentView.
        this.loading = false;
        releaseWebView();
    }

    @Override
    public final Screen.ViewMode getViewMode(final String viewId) {
        // Every view id is shown in OUTER mode.
        return Screen.ViewMode.OUTER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[] { "/assistance/webview", "/assistance/legacy", "/assistance/licensing",
                        "/assistance/conso" };
    }
    
    @Override
    public final void onDestroy() {
        // Destroying the screen only detaches the client and drops the view; the ContentLoader and
        // its cache are not touched.
        releaseWebView();
    }    
}
