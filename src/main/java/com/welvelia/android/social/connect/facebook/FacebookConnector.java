package com.welvelia.android.social.connect.facebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.api.error.CodedError;
import com.welvelia.android.api.error.DetailedError;
import com.welvelia.android.social.connect.facebook.model.FacebookAppType;
import com.welvelia.android.social.api.task.AbstractTask;
import com.welvelia.android.messages.ErrorMessages;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.core.task.handle.TaskHandle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Utility class managing the Facebook application login/token/logout states and providing helper
 * methods related to feeds
 * 
 */
public class FacebookConnector {

	/**
	 * Logger tag
	 */
	protected static final String TAG = FacebookConnector.class.getSimpleName();
	/**
	 * Facebook dialog url
	 */
	private static String facebookDialogUrl = "https://m.facebook.com/dialog/";
	/**
	 * Graph link url
	 */
	private static String graphApiUrl = "https://graph.facebook.com/";
	/**
	 * Application id
	 */
	private String appId;
	/**
	 * Access token
	 */
	private String accessToken = null;

	/**
	 * the context
	 */
	private BaseApplication context;
	/**
	 * Token expiration timestamp
	 */
	private long tokenExpiresAt = 0;
	/**
	 * Application type
	 */
	private FacebookAppType appType = null;

	/**
	 * Constructor setting the application context
	 * 
	 * @param appContext
	 *            the application context
	 * @param type
	 *            the application type
	 */
	public FacebookConnector(final BaseApplication appContext, final FacebookAppType type) {
		this.context = appContext;
		this.appType = type;
		// Restored from values written by saveSession, so a session outlives the connector until
		// it expires or logout clears it.
		this.accessToken = PrefsHelper.getVerifiedValue(context, "facebook_token");
		// An expiry of 0 means the token never expires.
		this.tokenExpiresAt = PrefsHelper.getLong(context, "facebook_token_expiration");
		isSessionValid();
	}

	/**
	 * Build dialog url
	 */
	private String buildDialogUrl(String action, Bundle parameters) {
		// The given bundle is filled in place; every caller passes a new one.
		String endpoint = facebookDialogUrl + action;
		parameters.putString("display", "touch");
		// AuthWebViewClient intercepts only URLs that start with this prefix.
		parameters.putString("redirect_uri", "fbconnect://success");

		// The oauth dialog takes the app id as client_id; all other dialogs take it as app_id.
		if (action.equals("oauth")) {
			parameters.putString("type", "user_agent");
			addAppCredential(parameters, "client_id");

		} else {
			addAppCredential(parameters, "app_id");
		}

		// A token is added only while it is unexpired. A feed URL built before login therefore
		// carries none.
		if (isSessionValid()) {
			parameters.putString("access_token", accessToken);
		}

		return appendParams(endpoint, parameters);
	}

	private void addAppCredential(Bundle parameters, String key) {
		// A null appType falls back to the appId field.
		if (this.appType != null) {
			switch (appType) {
			case FACEBOOK_LIVECONCERTS:
				parameters.putString(key, ErrorMessages.getMessage(75281));
				break;
			case FACEBOOK_NEUFBOX:
				parameters.putString(key, ErrorMessages.getMessage(77203));
				break;

			case FACEBOOK_GENERIC:
			default:
				parameters.putString(key, ErrorMessages.getMessage(70476));
				break;
			}
		} else {
			parameters.putString(key, appId);
		}
	}

	/**
	 * Append parameters
	 */
	private static String appendParams(String endpoint, Bundle params) {
		// A null bundle returns the endpoint unchanged. Otherwise the first key gets '?' and the
		// rest '&', so the endpoint must not already hold a query. For example, ".../dialog/feed"
		// with display=touch becomes ".../dialog/feed?display=touch&...". Keys come in the
		// Bundle's own iteration order.
		if (params == null) {
			return endpoint;
		} else {
			StringBuilder sb = new StringBuilder(endpoint);
			boolean first = true;
			for (String key : params.keySet()) {
				if (first) {
					sb.append("?");
					first = false;
				} else {
					sb.append("&");
				}
				// Keys and values are form-encoded, so a space becomes '+'. Every value must be
				// stored as a String.
				sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(params.getString(key)));
			}
			return sb.toString();
		}
	}

	/**
	 * 
	 * Authorize listener listen for successful authorization, authorization
	 * errors, or operation cancellation.
	 * 
	 */
	public interface Listener {
		/**
		 * Called when a dialog completes without error.
		 */
		void onComplete(Bundle values);

		/**
		 * Called when an error occurs while processing the dialog.
		 * 
		 * @param e
		 *            the encountered error
		 */
		void onError(CodedError e);

		/**
		 * Called when the dialog is cancelled by the user.
		 * 
		 */
		void onCancel();
	}

	/**
	 * Factory method for the Facebook web client
	 */
	public final WebViewClient createWebViewClient(Listener listener) {
		return new AuthWebViewClient(listener);
	}

	/**
	 * Overloaded factory method for Facebook web client including the
	 * redirection URL
	 */
	public final WebViewClient createWebViewClient(Listener listener, String url) {
		return new AuthWebViewClient(listener, url);
	}

	/**
	 * Runs the logout as a task
	 */
	public final TaskHandle execute(int requestID, FacebookCallback listener, Object... objects) {
		AbstractTask task = new AbstractTask(listener, objects) {

			@Override
			public final boolean execute() throws AppException {
				logout();
				return true;
			}
		};
		// The returned handle is the task itself.
		this.context.getConfig().executeGrouped(task, 0, requestID);
		return task;
	}

	/**
	 * Web client managing the session lifecycle
	 * 
	 */
	public final class AuthWebViewClient extends WebViewClient {
		private final Listener listener;
		private boolean loginActive = false;

		private String redirectUrl;

		public AuthWebViewClient(Listener listener) {
			this(listener, null);
		}

		/**
		 * Default constructor
		 * 
		 * @param listener
		 *            the dialog listener
		 * @param url
		 *            the url to load once logged in, or null
		 */
		public AuthWebViewClient(Listener listener, String url) {
			this.listener = listener;
			this.redirectUrl = url;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Stays true while a redirect URL is pending. Once that URL has been loaded and
			// cleared, later callbacks report false, which lets LoginDialog close.
			loginActive = redirectUrl != null;
			if (url.startsWith("fbconnect://success")) {
				Bundle values = parseRedirectUrl(url);
				// The error keys are checked in this order, and the first non-null value is used.
				String error = values.getString("error");
				if (error == null) {
					error = values.getString("error_type");
				}
				if (error == null) {
					error = values.getString("error_code");
				}
				if (error == null) {
					error = values.getString("error_msg");
				}
				if (error == null) {
					// Only a redirect that carries both the token and its lifetime counts as a
					// login.
					if (values.containsKey("access_token") && values.containsKey("expires_in")) {
						// getInstance needs an earlier createInstance, which getLoginUrl calls
						// before the login page is shown.
						CookieSyncManager.getInstance().sync();

						accessToken = values.getString("access_token");
						// An unparsable expires_in keeps the previous expiry.
						setTokenExpiresIn(values.getString("expires_in"));

						if (isSessionValid()) {
							saveSession();
							// Action codes read by DefaultDialogListener: 1 is login, 2 is logout
							// (set in LoginDialog), 3 is a dialog finished without a login.
							values.putInt("facebook.dialog.action", 1);
							if (redirectUrl == null) {
								listener.onComplete(values);
							} else {
								// After login the pending feed URL is loaded in the same view.
								// Clearing it lets the next fbconnect redirect complete normally.
								view.loadUrl(redirectUrl);
								redirectUrl = null;
							}
						} else {
							listener.onError(new DetailedError());
						}
					}
					// Dialog completed without a login result
					else {
						values.putInt("facebook.dialog.action", 3);
						listener.onComplete(values);
					}
				} else if (error.equals("access_denied")) {
					listener.onCancel();
				} else {
					listener.onError(new DetailedError(error));
				}
				// Returning true keeps the web view from trying to load the fbconnect scheme.
				return true;
			}
			return false;
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			listener.onError(new DetailedError(errorCode, description, failingUrl));
		}

		/**
		 * @return <code>true</code> if login dialog is currently active,
		 *         <code>false</code> otherwise
		 */
		public final boolean isLoginActive() {
			return loginActive;
		}

		/**
		 * Parses the URL parameters for authorization parameters.
		 * 
		 * @param url
		 *            the redirect url
		 * @return a Bundle with parsed parameters
		 */
		private static Bundle parseRedirectUrl(String url) {
			String shFixedUrl = url.replace("fbconnect", "http");
			Bundle b = new Bundle();
			try {
				URL u = new URL(shFixedUrl);
				b = parseParams(u.getQuery());
				// Fragment values overwrite query values that share a key.
				b.putAll(parseParams(u.getRef()));

			} catch (MalformedURLException e) {
				// A malformed URL yields an empty bundle. The caller then treats it as a dialog
				// finished without a login (action 3).
				return b;
			}

			return b;
		}

		/**
		 * Parses the parameters of a URL query or fragment
		 */
		private static Bundle parseParams(String query) {
			Bundle b = new Bundle();
			if (query != null) {
				String array[] = query.split("&");
				for (String parameter : array) {
					// Pairs without exactly one '=' are dropped. "a=b=c" splits into 3 parts, and
					// "a=" into 1, since split removes trailing empty strings.
					String v[] = parameter.split("=");
					if (v.length == 2) {
						b.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
					}
				}
			}
			return b;
		}
	}

	/**
	 * Updates the token expiration
	 * 
	 * @param expiresIn
	 *            the validity in seconds, 0 for no expiration
	 */
	protected final void setTokenExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			try {
				long seconds = Long.parseLong(expiresIn);
				// Seconds become milliseconds from now; "3600" gives now + 3,600,000 ms. A
				// negative value yields a past time, so the session is invalid.
				this.tokenExpiresAt = seconds != 0 ? System.currentTimeMillis() + (seconds * 1000) : 0;
			}
			// Ignore in case of bad format
			catch (NumberFormatException e) {
				;
			}
		}
	}

	/**
	 * @return whether an access token is set and not expired
	 */
	public final boolean isSessionValid() {
		// An expiry of 0 means no expiration.
		return (accessToken != null) && ((tokenExpiresAt == 0) || (System.currentTimeMillis() < tokenExpiresAt));
	}

	/**
	 * @return the login dialog url
	 */
	public final String getLoginUrl() {
		// The permissions list is empty, so scope is never sent.
		String[] permissions = new String[] {};
		Bundle parameters = new Bundle();
		if (permissions.length > 0) {
			parameters.putString("scope", TextUtils.join(",", permissions));
		}

		// Required before AuthWebViewClient calls CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(context);

		return buildDialogUrl("oauth", parameters);
	}

	/**
	 * @return the feed dialog url
	 */
	public final String buildFeedUrl(String name, String caption, String description, String pictureUrl,
			String link) {
		Bundle parameters = new Bundle();
		parameters.putString("message", "");

		if (name != null) {
			// The name is sent wrapped in <b> tags.
			parameters.putString("name", String.format("<b>%s</b>", name));
		}

		if (description != null) {
			parameters.putString("description", description);
		}

		if (pictureUrl != null) {
			parameters.putString("picture", pictureUrl);
		}

		if (caption != null) {
			parameters.putString("caption", caption);
		}

		if (link != null) {
			parameters.putString("link", link);
		}

		return buildDialogUrl("feed", parameters);
	}

	/**
	 * Clears the session
	 */
	protected final void logout() {
		CookieSyncManager.createInstance(context);

		CookieManager cookieManager = CookieManager.getInstance();
		// This removes every web view cookie of the application, not only Facebook's.
		cookieManager.removeAllCookie();

		// Cleared both in memory and in preferences, so neither this nor a new connector sees a
		// session.
		accessToken = null;
		tokenExpiresAt = 0;

		PrefsHelper.removeIdentityKeys(context, "facebook_name");
		PrefsHelper.removeIdentityKeys(context, "facebook_token");
		PrefsHelper.removePersistentKeys(context, new String[] { "facebook_token_expiration" });
	}

	/**
	 * Saves session
	 * 
	 */
	protected final void saveSession() {
		// The keys must match those read in the constructor and removed in logout.
		PrefsHelper.putVerifiedString(context, "facebook_token", accessToken);
		PrefsHelper.putPersistentLong(context, "facebook_token_expiration", tokenExpiresAt);
	}
}
