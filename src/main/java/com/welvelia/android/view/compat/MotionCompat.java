/*
 * Routes MotionEvent pointer queries through PointerCompat when CompatFlags.supportsMultiTouch is
 * set. Otherwise the event is treated as having one pointer: count 1, id and index 0, and plain
 * getX/getY with the index ignored.
 */
package com.welvelia.android.view.compat;

import android.view.MotionEvent;

import com.welvelia.android.compat.CompatFlags;

/**
 * Employ {@link CompatFlags} to choose between the pointer API and a single pointer fallback
 */
public class MotionCompat {

    /**
     * These match MotionEvent's action packing. For an action of 0x0105, masking with ACTION_MASK
     * gives 5, a pointer down, and (0x0105 & 0xff00) >> 8 gives pointer index 1.
     */
    public static final int ACTION_MASK = 0xff;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_UP = 6;
    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    public static int getPointerCountCompat(MotionEvent aEvent) {
        return CompatFlags.supportsMultiTouch ? PointerCompat.getPointerCount(aEvent) : 1;
    }

    public static int getPointerIdCompat(MotionEvent aEvent, int aIndex) {
        return CompatFlags.supportsMultiTouch ? PointerCompat.getPointerIdAt(aEvent, aIndex) : 0;
    }

    public static int findPointerIndexCompat(MotionEvent aEvent, int aPointerId) {
        return CompatFlags.supportsMultiTouch ? PointerCompat.findPointerIndexOf(aEvent, aPointerId) : 0;
    }

    public final static float getXCompat(MotionEvent aEvent, int aIndex) {
        return CompatFlags.supportsMultiTouch ? PointerCompat.getXAt(aEvent, aIndex) : aEvent.getX();
    }

    public final static float getYCompat(MotionEvent aEvent, int aIndex) {
        return CompatFlags.supportsMultiTouch ? PointerCompat.getYAt(aEvent, aIndex) : aEvent.getY();
    }
}
