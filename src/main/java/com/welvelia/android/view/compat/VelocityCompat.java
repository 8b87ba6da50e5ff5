/*
 * Picks VelocityTracker calls by two CompatFlags. With supportsPointerVelocity, per-pointer reads
 * go through VelocityReadCompat; otherwise the pointer id is ignored and the overall X or Y
 * velocity is returned. With supportsMaxVelocity, the speed cap is passed on; otherwise only the
 * unit is used.
 */
package com.welvelia.android.view.compat;

import android.view.VelocityTracker;

import com.welvelia.android.compat.CompatFlags;

/**
 * Employ {@link CompatFlags} to choose between the newer velocity API and a fallback
 */
public class VelocityCompat {

    public static float getXVelocityCompat(VelocityTracker aTracker, int aPointerId) {
        return CompatFlags.supportsPointerVelocity ? VelocityReadCompat.getXVelocityAt(aTracker, aPointerId) : aTracker.getXVelocity();
    }

    public static void computeVelocityCompat(VelocityTracker aTracker, int aUnit, float aMaxSpeed) {
        if (CompatFlags.supportsMaxVelocity) {
            VelocityComputeCompat.computeVelocity(aTracker, aUnit, aMaxSpeed);
        } else {
            aTracker.computeCurrentVelocity(aUnit);
        }
    }

    public static float getYVelocityCompat(VelocityTracker aTracker, int aPointerId) {
        return CompatFlags.supportsPointerVelocity ? VelocityReadCompat.getYVelocityAt(aTracker, aPointerId) : aTracker.getYVelocity();
    }
}
