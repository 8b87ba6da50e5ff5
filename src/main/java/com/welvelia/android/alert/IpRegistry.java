/*
 * Manages two IP push registration settings through PrefsHelper: it removes the stored
 * registration key and reads the back-off delay, falling back to 1000 ms.
 */
package com.welvelia.android.alert;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelia.android.identity.PrefsHelper;

/**
 * <p>
 * Clears and reads the IP push registration settings.
 * </p>
 */
@SuppressLint("MethodWrapperRequired")
public final class IpRegistry {

	private static final String REG_KEY = "ip.reg",
			REG_BACKOFF = "ip.reg_back_off";

	static final long DEFAULT_BACKOFF_MILLISECONDS = 1000L;

	public static void clearRegistration(final Context context) {
		PrefsHelper.removeKeys(context, new String[] { REG_KEY });
	}

	public static long getRegistrationBackOff(final Context context) {
		return PrefsHelper.getLongOrDefault(context, REG_BACKOFF,
				DEFAULT_BACKOFF_MILLISECONDS);
	}

}
