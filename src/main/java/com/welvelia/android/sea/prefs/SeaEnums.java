/*
 * Groups constant sets naming NPS prompt events, one app initialisation step and the two NPS
 * screen coordinates.
 */
package com.welvelia.android.sea.prefs;

/**
 * Enumerations used by SEA.
 *
 */
public final class SeaEnums {

    public enum NpsEvent {
        TIMEOUT_PARTICIPATE_TOAST,
        DISMISS_PARTICIPATE_TOAST,
        DISMISS_NPS_SCREEN;
    }

    public enum InitStep {
        INIT_APP_V2;
    }

    public enum NpsPosition {
        NPS_X,
        NPS_Y;
    }

}
