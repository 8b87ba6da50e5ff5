/*
 * Calls the platform accessibility methods on View and AccessibilityManager directly, without any
 * version check. AccessibilityCompat calls them only when CompatFlags.accessibilityAvailable is
 * true.
 */
package com.welvelia.android.compat.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityApi {
	public static void sendAccessibilityEvent(View view, int event) {
        view.sendAccessibilityEvent(event);
    }
	public static void setContentDescription(View view, CharSequence contentDescription) {
        view.setContentDescription(contentDescription);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Reports whether the system accessibility manager is currently enabled.
        return manager.isEnabled();
    }

}
