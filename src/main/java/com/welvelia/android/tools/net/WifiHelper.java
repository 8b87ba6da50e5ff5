package com.welvelia.android.tools.net;

import android.content.Context;

/**
 * Waits for wifi state changes, which the platform makes asynchronously.
 */
public final class WifiHelper {

	private static final long pollDelay = 250L;

	private static final long timeout = 10000L;

	/**
	 * Blocks until wifi is no longer connected.
	 *
	 * @throws ConnectivityException when wifi is still connected after the timeout, or the wait is
	 *             interrupted
	 */
	public static void awaitDisconnection(Context context) throws ConnectivityException {
		final long end = System.currentTimeMillis() + timeout;
		while (ConnectivityHelper.isWifiConnected(context)) {
			if (System.currentTimeMillis() >= end) {
				throw new ConnectivityException("Wifi still connected");
			}
			try {
				Thread.sleep(pollDelay);
			} catch (InterruptedException e) {
				throw new ConnectivityException("Interrupted", e);
			}
		}
	}
}
