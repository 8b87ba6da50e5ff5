package com.welvelia.android.compat.hardware;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Hardware features of the device.
 */
public final class TelephonyChecker {

	public static boolean isTelephonySupported(Context context) {
		if (Build.VERSION.SDK_INT >= 7) {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		}
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean isMultitouchSupported(Context context) {
		return Build.VERSION.SDK_INT >= 7
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
}
