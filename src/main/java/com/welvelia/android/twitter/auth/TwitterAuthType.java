/*
 * Chooses how login configures the Twitter client; the only kind defined is a generic one.
 */
package com.welvelia.android.twitter.auth;

public enum TwitterAuthType {
	TWITTER_GENERIC,
}
