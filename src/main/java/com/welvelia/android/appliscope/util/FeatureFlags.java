/*
 * Holds process-wide boolean switches that any code can read or set; each starts false.
 */
package com.welvelia.android.appliscope.util;

import com.welvelia.android.util2.Callback;

public final class FeatureFlags extends Callback {

    public static boolean featureOne = false;
    public static boolean featureTwo = false;
    public static boolean featureThree = false;
    public static boolean forceLegacyUserAgent = false;
}
