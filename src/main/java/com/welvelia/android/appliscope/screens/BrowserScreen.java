/*
 * Shows a web page in a BrowserView for the "/browser" and "/help/mentions_legales" events.
 * buildView takes the URL from the arguments, or a fixed legal notice page when none is given and
 * the event is the legal notice, then attaches the two clients and loads it. Those clients report
 * page start and finish to the application's notifier, and they turn JavaScript alerts and load
 * errors into toasts. onHide detaches the clients and stops loading, which is why buildView
 * reattaches them on each call. onDestroy destroys the underlying WebView.
 */
package com.welvelia.android.appliscope.screens;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.view.BrowserView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.widget.ProgressPopup;
import com.welvelia.android.theme.widget.Toaster;

public class BrowserScreen extends BaseScreen {
	private static final String TAG = BrowserScreen.class.getSimpleName();

	private String url = null;
	/**
	 * Created together with the first BrowserView. onHide dismisses and releases it.
	 */
	private ProgressPopup progressPopup = null;

	public BrowserScreen(ActivityHost activity) {
		super(activity);
	}

	/**
	 * Shows each JavaScript alert as a long toast. confirm() is called at once so the page's
	 * script resumes, and returning true tells the WebView the alert was handled.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Toaster.makeText(activity, message, Toast.LENGTH_LONG).show();
			result.confirm();
			return true;
		}
	};
	/**
	 * Brackets each page load with beginLoading and endLoading on the application's notifier. An
	 * error also calls endLoading and shows its description as a short toast.
	 */
	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public final void onPageFinished(WebView view, String url) {
			((SFRAppliScopeApplication)application).getNotifier().endLoading();
			super.onPageFinished(view, url);
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			((SFRAppliScopeApplication)application).getNotifier().beginLoading();
			super.onPageStarted(view, url, favicon);
		};

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			((SFRAppliScopeApplication)application).getNotifier().endLoading();
			Toaster.makeText(activity, description, Toast.LENGTH_SHORT).show();
		};
	};

	@Override
	public final ViewProvider buildView(String event, Bundle args) {
		BrowserView view = null;
		activity.setTitle(R.string.app_name);

		// A null Bundle counts as no URL. With no URL, only the legal notice event supplies a
		// fixed page; any other event ends with the no-page toast below and a null view.
		url = args == null ? null : args.getString("com.welvelia.android.appliscope.url.string");

		// The legal notice is logged as an action, while a URL from the arguments is logged as a
		// screen view.
		if (TextUtils.isEmpty(url)) {
			if ("/help/mentions_legales".equals(event)) {
				url = "http://apps.example/download/ANDROID/mentions_1.1.0.html";
				activity.setTitle(R.string.help_a_propos_title);
				Analytics.logAction(application, "legal_notice", null);				
			}
		} else {
			Analytics.logScreen(application, "show_webcontent", null);
		}

		if (TextUtils.isEmpty(url)) {
			Toaster.makeText(activity, R.string.browser_screen_no_page_to_lunch, Toast.LENGTH_LONG).show();

		} else {
			// An existing BrowserView is reused. Only a build with no view creates one, along with
			// the progress popup.
			if (currentView != null) {
				view = (BrowserView) currentView;
			} else {
				view = new BrowserView(activity);
				final ProgressPopup popup = new ProgressPopup(activity);
				popup.applyDefaults();
				popup.setTitle(R.string.appliscope_progresspopup_message);
				// The button only cancels the popup; the cancel listener below then does the
				// cleanup.
				popup.setNegativeButton(R.string.cancel_btn, new View.OnClickListener() {
					@Override
					public final void onClick(View arg0) {
						popup.cancel();
					}
				});

				// Cancelling dismisses the dialog, stops the page load and navigates back.
				popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						((BrowserView) currentView).stopLoading();
						application.back();
					}
				});
				progressPopup = popup;
			}

			// The clients are set again on every build because onHide clears them.
			view.setWebViewClient(viewClient);
			view.setWebChromeClient(chromeClient);
			view.loadUrl(url);
		}

		// Null when no URL could be found.
		return view;
	}

	@Override
	public final void onHide(String event) {
		// Both clients are cleared before stopLoading, so the stopped page no longer reaches the
		// notifier or toasts through them.
		if (currentView != null && currentView instanceof BrowserView) {
			final BrowserView view = (BrowserView) currentView;
			view.setWebChromeClient((android.webkit.WebChromeClient) null);
			view.setWebViewClient((android.webkit.WebViewClient) null);
			view.stopLoading();

			// The popup's cancel listener is dropped before release, so a late cancel does not
			// stop loading or navigate back.
			if (progressPopup != null) {
				progressPopup.dismiss();
				progressPopup.setOnCancelListener(null);
				progressPopup.release();
			}
		}
	}

	@Override
	public final Screen.ViewMode getViewMode(String event) {
		// Only "/browser/publicity" returns OUTER; every other event, the legal notice included,
		// returns INNER.
		return event.equals("/browser/publicity") ? Screen.ViewMode.OUTER : Screen.ViewMode.INNER;
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/browser", "/help/mentions_legales" };
	}

	@Override
	public final void onDestroy() {
		// Destroy the web view of the current page
		if (currentView != null) {
			BrowserView view = (BrowserView) currentView;
			// Only the WebView is destroyed; currentView still points at the BrowserView.
			view.getWebView().destroy();
		}
	}
}
