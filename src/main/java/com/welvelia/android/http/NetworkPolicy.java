package com.welvelia.android.http;

/**
 * Network rules of one request of {@link HttpClient}. A new policy asks for nothing: any network,
 * plain HTTP, no credentials.
 */
public class NetworkPolicy {

	private boolean mobileOnly = false;
	private boolean wifiOnly = false;
	private boolean mobileUnless2G = false;
	private boolean preferWifi = false;
	private boolean refuse2G = false;
	private boolean alwaysSecure = false;
	private boolean secureOnWifi = false;
	private boolean credentialsInUrl = false;
	private boolean basicAuth = false;
	private String login = null;
	private String password = null;

	/** Mobile network only: wifi is turned off. */
	final boolean d() {
		return mobileOnly;
	}

	/** Wifi only: wifi is turned on. */
	final boolean a() {
		return wifiOnly;
	}

	/** Mobile when 3G or better, else wifi. */
	final boolean b() {
		return mobileUnless2G;
	}

	/** Wifi turned on when off. */
	final boolean e() {
		return preferWifi;
	}

	/** No request on a GPRS or EDGE bearer. */
	final boolean f() {
		return refuse2G;
	}

	/** HTTPS always. */
	final boolean l() {
		return alwaysSecure;
	}

	/** HTTPS on wifi. */
	final boolean g() {
		return secureOnWifi;
	}

	/** Login and password appended to a secure URL. */
	final boolean h() {
		return credentialsInUrl;
	}

	/** Basic authentication with the client's credentials. */
	final boolean i() {
		return basicAuth;
	}

	final String j() {
		return login;
	}

	final String k() {
		return password;
	}

	/**
	 * Relaxes the rules on the network state before another attempt, so that the retry does not wait
	 * for a given network.
	 */
	public final void prepareRetry() {
		mobileOnly = false;
		wifiOnly = false;
		mobileUnless2G = false;
		refuse2G = false;
	}
}
