/*
 * Inflates a WebView and sets it up as an in-app browser: JavaScript on, zoom supported without
 * the built-in controls, and a user agent extended with the app's label and version. Other methods
 * pass clients and URLs straight to the WebView.
 */
package com.welvelia.android.appliscope.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.util.FeatureFlags;
import com.welvelia.android.nav.ViewProvider;

public class BrowserView implements ViewProvider {
	private static final String TAG = BrowserView.class.getSimpleName();

	private WebView webView;

	private final View rootView;

	@SuppressLint("SetJavaScriptEnabled")
	public BrowserView(final Context context) {
		rootView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.browser, null);
		webView = (WebView) rootView.findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);

		// Add app name and version to the user agent
		String userAgent = "default_user_agent";
		if (webView != null) {
			userAgent = webView.getSettings().getUserAgentString();
		}
		// When the flag is set, a fixed legacy string replaces the WebView's default agent; either
		// way, the label and version are appended after a space.
		if (FeatureFlags.forceLegacyUserAgent) {
			userAgent = "Mozilla/5.0 (Linux; U; Android 1.6; fr-fr; HTC Magic Build/DRC92) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";
		}
		webSettings.setUserAgentString(userAgent + " " + getAppLabelVersion(context));
	}

	/**
	 * Returns the application label with spaces removed, an underscore, then the version name, so
	 * label "My App" with version "2.1" gives "MyApp_2.1". If the package is not found it returns
	 * an empty string, which leaves a trailing space on the user agent.
	 */
	private static String getAppLabelVersion(Context context) {
		String res = "";
		try {
			String packName = context.getPackageName();
			PackageManager pacMan = context.getPackageManager();

			String packLabel = pacMan.getApplicationInfo(packName, 0).loadLabel(pacMan).toString().replaceAll(" ", "");
			PackageInfo packInfo = pacMan.getPackageInfo(packName, 0);
			String packVersion = packInfo.versionName;
			res = packLabel + "_" + packVersion;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return res;  
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebChromeClient(WebChromeClient webChromeClient) {
		webView.setWebChromeClient(webChromeClient);
	}

	public void setWebViewClient(WebViewClient webBrowserClient) {
		webView.setWebViewClient(webBrowserClient);
	}

	/**
	 * A null URL only clears the current content; otherwise the content is cleared before the new
	 * page loads.
	 */
	public void loadUrl(String strUrl) {
		if (strUrl == null) {
			webView.clearView();
		} else {
			webView.clearView();
			webView.loadUrl(strUrl);
			webView.refreshDrawableState();
		}
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	@Override
	public View getView2() {
		return rootView;
	}
}
