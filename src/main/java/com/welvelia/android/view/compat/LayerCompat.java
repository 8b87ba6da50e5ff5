/*
 * Forwards the layer type and paint straight to ViewGroup.setLayerType with no version check.
 * LayerTypeCompat calls it only from SDK 11 up.
 */
package com.welvelia.android.view.compat;

import android.graphics.Paint;
import android.view.ViewGroup;

/**
 * Direct call to {@link ViewGroup#setLayerType(int, Paint)}
 */
public class LayerCompat {

    public static void applyLayerType(ViewGroup aGroup, int aViewType, Paint aPaint) {
        aGroup.setLayerType(aViewType, aPaint);
    }
}
