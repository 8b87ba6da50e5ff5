package com.welvelia.android.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Mobile data settings of the device.
 */
public final class DeviceInfo {

	/**
	 * Access point name of the mobile network; null when the device has no mobile network.
	 *
	 * @throws ConnectivityException when the connectivity service can't be reached
	 */
	public static String getApn(Context context) throws ConnectivityException {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			throw new ConnectivityException("No connectivity service");
		}
		final NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null ? mobile.getExtraInfo() : null;
	}
}
