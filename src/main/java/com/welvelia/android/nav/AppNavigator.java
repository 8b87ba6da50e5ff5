package com.welvelia.android.nav;

import android.content.Context;

import com.welvelia.android.analytics.tracking.SessionTracker;

/**
 * Application session tracker.
 */

public final class AppNavigator extends SessionTracker {

    /**
     * Constructor.
     * @param context The context.
     */
    public AppNavigator(final Context context) {
        super(context);
    }

}
