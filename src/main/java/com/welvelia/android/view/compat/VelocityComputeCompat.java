/*
 * Forwards the unit and the maximum velocity to the two-argument computeCurrentVelocity.
 * VelocityCompat calls it only when CompatFlags.supportsMaxVelocity is set.
 */
package com.welvelia.android.view.compat;

import android.view.VelocityTracker;

/**
 * Direct call to {@link VelocityTracker#computeCurrentVelocity(int, float)}
 */
public class VelocityComputeCompat {

    public static void computeVelocity(VelocityTracker aTracker, int aUnit, float aMaxVelocity) {
        aTracker.computeCurrentVelocity(aUnit, aMaxVelocity);
    }
}
