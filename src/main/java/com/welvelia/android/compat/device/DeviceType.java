package com.welvelia.android.compat.device;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Kind of device from its screen size: 0 large tablet, 2 small tablet, 1 phone.
 */
public final class DeviceType {

	public static int getType(Context context) {
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return 0;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return 2;
			default:
				return 1;
		}
	}
}
