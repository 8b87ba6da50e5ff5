package com.welvelia.android.compat.settings;

import android.content.Context;
import android.provider.Settings;

/**
 * The Android id of the device.
 */
public final class AndroidIdProvider {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
