/*
 * Each method checks CompatFlags.accessibilityAvailable before calling AccessibilityApi. When the
 * flag is false, sending an event and setting a description do nothing, and the enabled query
 * answers false.
 */
package com.welvelia.android.compat.accessibility;

import android.content.Context;
import android.view.View;

import com.welvelia.android.compat.CompatFlags;

public class AccessibilityCompat {
    
	public static void sendEvent(View view, int event) {
	    if (CompatFlags.accessibilityAvailable){
	    	AccessibilityApi.sendAccessibilityEvent(view,event);
	    }
	    else{
	    	//doNothing
	    }
    }
    
	public static void setDescription(View view, CharSequence contentDescription) {
	    if (CompatFlags.accessibilityAvailable){
	    	AccessibilityApi.setContentDescription(view, contentDescription);
	    }
	    else{
	    	//doNothing
	    }
    }
    
	public static boolean isEnabled(Context context) {
    	if (CompatFlags.accessibilityAvailable){
            return AccessibilityApi.isAccessibilityEnabled(context);
    	}
    	else{
    		// Unavailable accessibility is reported as disabled, so callers need no separate
    		// availability check.
    		return false;
    	}
    }

}
