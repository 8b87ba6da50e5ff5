/*
 * Static pass-throughs to the indexed MotionEvent pointer methods. MotionCompat calls them only
 * when CompatFlags.supportsMultiTouch is set, and indexes and ids are handed to MotionEvent
 * without any checking here.
 */
package com.welvelia.android.view.compat;

import android.view.MotionEvent;

/**
 * Direct calls to the pointer methods of {@link MotionEvent}
 */
public class PointerCompat {

    public static int getPointerCount(MotionEvent aMotionEvent) {
        return aMotionEvent.getPointerCount();
    }

    public static int getPointerIdAt(MotionEvent aMotionEvent, int aIndex) {
        return aMotionEvent.getPointerId(aIndex);
    }

    public static int findPointerIndexOf(MotionEvent aMotionEvent, int aPointerId) {
        return aMotionEvent.findPointerIndex(aPointerId);
    }

    public final static float getXAt(MotionEvent aMotionEvent, int aIndex) {
        return aMotionEvent.getX(aIndex);
    }

    public final static float getYAt(MotionEvent aMotionEvent, int aIndex) {
        return aMotionEvent.getY(aIndex);
    }
}
