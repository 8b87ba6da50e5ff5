package com.welvelia.android.view.compat;

import android.graphics.Paint;
import android.view.ViewGroup;

import com.welvelia.android.compat.CompatFlags;

/**
 * Employ {@link CompatFlags} to only set the layer type where the platform supports it
 */
public class LayerTypeCompat {

    public static void applyLayerTypeCompat(ViewGroup aGroup, int aViewType, Paint aPaint) {
        // Below SDK 11 nothing happens, and the view keeps its current layer type.
        if (CompatFlags.getSdkVersion() >= 11) {
            LayerCompat.applyLayerType(aGroup, aViewType, aPaint);
        }
    }
}
