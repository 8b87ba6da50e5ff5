/*
 * Keeps Twitter credentials in verified preferences under the keys tl, tp and tn, and runs
 * background tasks that log in, post a status or clear the credentials. executeLogin and
 * executeUpdate build a BaseTask whose execute first calls login to build the twitter4j client.
 * fetchScreenName and updateStatus then reuse that client, so login must succeed first. The token,
 * tokenSecret, screenName and twitter fields are shared state that these tasks write. A failed
 * login clears the stored credentials, and execute throws numeric AppException codes on failure.
 */
package com.welvelia.android.twitter;

import android.os.Bundle;
import android.text.TextUtils;

import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.core.task.handle.TaskHandle;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.messages.ErrorMessages;
import com.welvelia.android.net.task2.BaseTask;
import com.welvelia.android.twitter.auth.TwitterAuthType;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper {

	protected static final String TAG = TwitterHelper.class.getSimpleName();
	
	protected BaseApplication context;
	protected ErrorMessages helper;
	protected Twitter twitter;
	protected TwitterAuthType authType = null;
	protected String token;
    protected String tokenSecret;
    protected String screenName;

    /**
     * Restores saved credentials only when both the token and the secret are non-null; the screen
     * name is taken even if it is null.
     */
    public TwitterHelper(BaseApplication context, TwitterAuthType authType) {
		this.context = context;
		this.authType = authType;
		this.helper = new ErrorMessages(context);
		final String token = PrefsHelper.getVerifiedValue(this.context, "tl");
		final String tokenSecret = PrefsHelper.getVerifiedValue(this.context, "tp");
		final String screenName = PrefsHelper.getVerifiedValue(this.context, "tn");
		if (token != null && tokenSecret != null) {
			this.token = token;
			this.tokenSecret = tokenSecret;
			this.screenName = screenName;
			hasCredentials(this.token, this.tokenSecret);
		}
	}

    public final boolean isLoggedIn() {
        return hasCredentials(token, tokenSecret);
    }

	/**
	 * True only if both values are non-null and non-empty; for example, a token with a null secret
	 * gives false.
	 */
	public static boolean hasCredentials(String token, String tokenSecret) {
    	return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret);
    }

    /**
     * Removes the three preference keys and resets the in-memory copies, so isLoggedIn turns false
     * at once.
     */
    public final void clearCredentials() {
    	PrefsHelper.removeIdentityKeys(context, "tl");
    	PrefsHelper.removeIdentityKeys(context, "tp");
    	PrefsHelper.removeIdentityKeys(context, "tn");
        token = null;
        tokenSecret = null;
        screenName = null;
    }

    /**
     * Logs out in the background: the task clears the credentials, waits about one second and
     * always returns true. It runs with id 0 and priority 0.
     */
    public final TaskHandle executeAsync(final TwitterCallback callback, final Object ... callbackArgs) {
        final BaseTask task = new BaseTask(callback, callbackArgs) {
            @Override
            public final boolean execute() throws AppException {
            	clearCredentials();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                return true;
            }
        };
        context.getConfig().executeGrouped(task, 0, 0);
        return task;
    }

    /**
     * Posts with the stored credentials: a null token and secret make executeUpdate fall back to
     * the fields. It uses id 8 and priority 1.
     */
    public final TaskHandle executeForUser(final String status, final TwitterCallback callback, final Object ... callbackArgs) {
        return executeUpdate(status, null, null, 8, 1, callback, callbackArgs);
    }

    /**
     * Checks the given pair by logging in, then saves it with the looked-up screen name. A false
     * login result clears the credentials, while an AppException thrown by login leaves execute.
     */
    public final TaskHandle executeLogin(final String userToken, final String userSecret, final int id, final int priority, final TwitterCallback callback, final Object ... callbackArgs) {
    	final BaseTask task = new BaseTask(callback, callbackArgs) {
            @Override
            public final boolean execute() throws AppException {
            	boolean logged;
            	if(login(userToken, userSecret)) {
            		final String aScreenName = fetchScreenName(userToken);
            		token = userToken;
            		tokenSecret = userSecret;
            		screenName = aScreenName;
            		PrefsHelper.putVerifiedString(context, "tl", token);
            		PrefsHelper.putVerifiedString(context, "tp", tokenSecret);
            		PrefsHelper.putVerifiedString(context, "tn", screenName);
            		logged = true;
            	} else {
            		clearCredentials();
            		logged = false;
            	}
            	return logged;
            }
        };
        context.getConfig().executeGrouped(task, id, priority);
        return task;
    }

    public final TaskHandle executeUpdate(final String statusText, final String token, final String tokenSecret, final int id, final int priority, final TwitterCallback callback, final Object ... callbackArgs) {
        final BaseTask task = new BaseTask(callback, callbackArgs) {
            @Override
            public final boolean execute() throws AppException {
            	// A non-null token argument overrides the stored credentials; otherwise both the
            	// token and the secret come from the fields.
            	final String userToken = token != null ? token : TwitterHelper.this.token;
            	// The choice of secret depends on token, not on tokenSecret, so the pair always
            	// comes from the same source.
            	final String userSecret = token != null ? tokenSecret : TwitterHelper.this.tokenSecret;
            	boolean result;
            	if(login(userToken, userSecret)) {
            		final String aScreenName = fetchScreenName(userToken);
            		TwitterHelper.this.token = userToken;
            		TwitterHelper.this.tokenSecret = userSecret;
            		TwitterHelper.this.screenName = aScreenName;
            		// store the info in the application preferences
                    PrefsHelper.putVerifiedString(context, "tl", TwitterHelper.this.token);
                    PrefsHelper.putVerifiedString(context, "tp", TwitterHelper.this.tokenSecret);
                    PrefsHelper.putVerifiedString(context, "tn", TwitterHelper.this.screenName);
            		// now we can perform the actual update of the status
            		updateStatus(statusText);
            		result = true;
            	} else {
            		// clean up the credentials
            		clearCredentials();
            		result = false;
            	}
                return result;
            }
        };
        context.getConfig().executeGrouped(task, id, priority);
        return task;
    }

	/**
	 * Receiver for results at the UI level: onResult gets a Bundle holding an action code, onDone
	 * takes no data, and onError gets an AppException.
	 */
	public interface TwitterListener {
		
		void onResult(final Bundle bundle);
		void onDone();
		void onError(final AppException e);
		
	}

	/**
	 * Throws -203 before any network work when either credential is missing. Otherwise it builds a
	 * twitter4j client from the access token and returns whether the client reports an access
	 * token. The consumer key and secret are set only when authType is non-null.
	 */
	protected final boolean login(String token, String tokenSecret) throws AppException {
		if(!hasCredentials(token, tokenSecret)) {
			throw new AppException(-203);
		} else {
	        try {
	            final ConfigurationBuilder cb = new ConfigurationBuilder();
	            if(authType != null) {
		            switch (authType) {
		                case TWITTER_GENERIC:
		                default:
		                   break;
		            }
	            	cb.setOAuthConsumerKey(ErrorMessages.getMessage(70910));
	            	cb.setOAuthConsumerSecret(ErrorMessages.getMessage(70918));
	            }
	            final Configuration conf = cb.build();
	            twitter = new TwitterFactory(conf).getInstance(new AccessToken(token, tokenSecret));
	            return twitter.getOAuthAccessToken() != null;
	        } catch (TwitterException e) {
	            // The client is dropped on any Twitter failure, so later calls see twitter as
	            // null.
	            twitter = null;
	            // Mapping: -1 on a network failure; 401 clears credentials and gives -203; 404, 500 and
	            // 503 give -205.
	            if(e.isCausedByNetworkIssue()) {
	                throw new AppException(-1);
	            } else {
		            switch(e.getStatusCode()) {
		            	case 401:
			            	clearCredentials();
			            	throw new AppException(-203);
		            	case 404:
		            	case 500:
		            	case 503:
		            		throw new AppException(-205);
		            }
			        // Status codes not handled by the switch reach this message check: text
			        // containing "screen name / password" clears the credentials and gives -203,
			        // and anything else gives -3.
			        if(e.getMessage().contains("screen name / password")) {
			        	clearCredentials();
		                throw new AppException(-203);
			        } else {
		            	throw new AppException(-3);
			        }
	            }
	        }
		}
	}

	/**
	 * Looks up the user by the token string. With no client or a null token it returns null, and
	 * on any exception it falls back to the stored token field rather than the argument.
	 */
	protected final String fetchScreenName(String token) {
        String screenName; 
        try {
    		screenName = twitter != null && token != null ? twitter.showUser(token).getScreenName() : null;
    	} catch (Exception e) {
    		screenName = this.token;
    	}
		return screenName;
	}

    /**
     * Does nothing when the status or the client is null. A 403 whose message contains "duplicate"
     * maps to -199; every other Twitter error maps to -106.
     */
    protected final void updateStatus(final String status) throws AppException {
        try {
            if (status != null && twitter != null) {
                twitter.updateStatus(status);
            }
        } catch (TwitterException e) {
                switch (e.getStatusCode()) {
                case 403:
                    if (e.getMessage().contains("duplicate")) {
                    	throw new AppException(-199);
                    }
                    break;
                }
            throw new AppException(-106);
        }
    }
}
