/*
 * Reports screen orientation as the code 1 or 3, chosen from the display aspect and the DeviceType
 * result, and separately tests whether the display is portrait.
 */
package com.welvelia.android.util2;

import android.app.Activity;
import android.view.Display;

import com.welvelia.android.compat.device.DeviceType;

public final class DisplayUtils {

    /**
     * Zero means not yet computed, so once set, later rotations never change what getOrientation
     * returns for the life of the process.
     */
    protected static int cachedOrientation = 0;

    public static int getOrientation(final Activity activity) {
        // l'orientation n'est calculée qu'une fois puis mise en cache
        if (cachedOrientation != 0) {
            return cachedOrientation;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        boolean isPortrait = display.getHeight() >= display.getWidth();
        int type = DeviceType.getType(activity);
        // Types 0 and 2 invert the mapping, so portrait gives 1 on them and 3 on every other type.
        boolean isTablet = type == 0 || type == 2;
        if (isTablet) {
            if (!isPortrait) {
                cachedOrientation = 3;
            } else {
                cachedOrientation = 1;
            }
        } else {
            if (isPortrait) {
                cachedOrientation = 3;
            } else {
                cachedOrientation = 1;
            }
        }
        return cachedOrientation;
    }
    
    public static boolean isPortrait(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        // A square display counts as portrait because of the >= comparison.
        return (display.getHeight() >= display.getWidth());
    }
}
