package com.welvelia.android.theme.helper;

import com.welvelia.android.nav.Screen;

/**
 * Tells listeners in which zone (hub, inner or outer) the pages are shown.
 */
public final class DisplayZoneNotifier {

    public interface DisplayZoneChangeListener {
        void onDisplayZoneChanged(Screen.ViewMode mode);
    }

    private DisplayZoneNotifier() {
    }
}
