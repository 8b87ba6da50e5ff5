package com.welvelia.android.compat;

/**
 * Platform features chosen from the API level of the device.
 */
public final class CompatFlags {

	public static int getApiLevel() {
		return SdkVersion.getSdkInt();
	}

	public static int getSdkVersion() {
		return SdkVersion.getSdkInt();
	}

	/** Pointer ids and indexes of MotionEvent (API 5). */
	public static final boolean supportsMultiTouch = getSdkVersion() >= 5;

	/** Velocity per pointer id of VelocityTracker (API 8). */
	public static final boolean supportsPointerVelocity = getSdkVersion() >= 8;

	/** Velocity with a maximum of VelocityTracker (API 4). */
	public static final boolean supportsMaxVelocity = getSdkVersion() >= 4;

	/** Accessibility events and content descriptions (API 4). */
	public static final boolean accessibilityAvailable = getSdkVersion() >= 4;

	/** Push registration (API 8). */
	public static final boolean deviceCompatible = getSdkVersion() >= 8;
}
