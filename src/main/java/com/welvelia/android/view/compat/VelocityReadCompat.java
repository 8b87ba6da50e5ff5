package com.welvelia.android.view.compat;

import android.view.VelocityTracker;

/**
 * Direct calls to the per pointer velocity methods of {@link VelocityTracker}
 */
public class VelocityReadCompat {

    /**
     * Takes a pointer id, not an index. VelocityCompat reaches this only when
     * supportsPointerVelocity is set.
     */
    public static float getXVelocityAt(VelocityTracker aTracker, int aPointerId) {
        return aTracker.getXVelocity(aPointerId);
    }

    public static float getYVelocityAt(VelocityTracker aTracker, int aPointerId) {
        return aTracker.getYVelocity(aPointerId);
    }
}
