/*
 * Reads the running device's platform API level from Build.VERSION.SDK_INT; only this package can
 * see it.
 */
package com.welvelia.android.compat;

import android.os.Build;

final class SdkVersion {
	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
}
