package com.welvelia.android.compat.device;

import android.os.Build;

/**
 * Identifiers of the device's hardware.
 */
public final class SubscriberIdProvider {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** Hardware serial number; null when the platform does not give it. */
	@SuppressWarnings("deprecation")
	public static String getSerial() {
		if (Build.VERSION.SDK_INT < 9 || Build.UNKNOWN.equals(Build.SERIAL)) {
			return null;
		}
		return Build.SERIAL;
	}
}
