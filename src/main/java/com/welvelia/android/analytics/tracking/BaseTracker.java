/*
 * Defines the reporting calls every tracker must supply, and keeps the context and tracking mode
 * those calls read. Both fields are static, so constructing any subclass replaces the values that
 * all trackers see. trackEvent passes a category, action and label straight into recordElement.
 */
package com.welvelia.android.analytics.tracking;

import android.content.Context;

import com.welvelia.android.sea.prefs.SeaEnums;

/**
 * Base tracker principal functions
 *
 */
public abstract class BaseTracker {

	/**
	 * Context
	 */
	protected static Context context = null;

    /**
     * Tracking mode
     */
    protected static SeaEnums.InitStep trackingMode = null;

	/**
	 * Constructor
	 */
	protected BaseTracker(Context ctxt, SeaEnums.InitStep mode) {
		// Assigned on every construction, so the most recently built tracker's context and mode
		// win.
		context = ctxt;
        trackingMode = mode;
	}

    public abstract void reportNpsScore(int score, String comment);

    public abstract void reportNpsEvent(SeaEnums.NpsEvent event);

    public abstract void reportView(String label, String id);

    public abstract void recordElement(String action, String value, String label);

    public abstract void reportError(String error, String info);

    public abstract void reportUserAction(String action, String value);

    /**
     * Records an event (category, action, label) as an element of the session.
     */
    public final void trackEvent(String category, String action, String label) {
        recordElement(category, action, label);
    }
}
