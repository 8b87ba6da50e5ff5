/*
 * Tracks which display zone, hub or inner, the bezel layout presents and tells its listeners when
 * that zone changes. Requested modes come from NavigationController and from the bezel's hub and
 * inner callbacks. setFlags state can remap them before listeners are told.
 */
package com.welvelia.android.theme.history;

import com.welvelia.android.nav.Screen;
import com.welvelia.android.theme.bezelswipe.BezelSwipeLayout;
import com.welvelia.android.theme.helper.DisplayZoneNotifier;

import java.util.ArrayList;

public final class ZoneModeController implements BezelSwipeLayout.HubListener {

    protected ArrayList<DisplayZoneNotifier.DisplayZoneChangeListener> listeners = new ArrayList<DisplayZoneNotifier.DisplayZoneChangeListener>();

    protected boolean hubSwipe = false;
    protected boolean forceInner = false;

    protected Screen.ViewMode mode = null;

    /**
     * Listener failures are swallowed, so a failing listener cannot break the bezel's callback.
     */
    @Override
    public final void onHubEnter() {
        hubSwipe = true;
        try {
            setMode(Screen.ViewMode.HUB);
        } catch (RuntimeException e) {
        }
    }
    /**
     * forceInner turns HUB into INNER. Otherwise the result follows hubSwipe: INNER becomes HUB
     * while the hub was swiped open, and HUB becomes INNER when it was not. OUTER passes through.
     * Example: hubSwipe true and setMode(INNER) stores HUB. Listeners hear only the first mode and
     * later changes.
     */
    public final void setMode(Screen.ViewMode newMode) {
        if (forceInner) {
            if (newMode == Screen.ViewMode.HUB) {
                newMode = Screen.ViewMode.INNER;
            }
        } else {
            if (newMode == Screen.ViewMode.INNER && hubSwipe) {
                newMode = Screen.ViewMode.HUB;
            }
            if (newMode == Screen.ViewMode.HUB && !hubSwipe) {
                newMode = Screen.ViewMode.INNER;
            }
        }
        if (mode == null || newMode != mode) {
            mode = newMode;
            for (DisplayZoneNotifier.DisplayZoneChangeListener listener : listeners) {
                listener.onDisplayZoneChanged(mode);
            }
        }
    }
    public final void setFlags(boolean hubSwipe, boolean forceInner) {
        this.hubSwipe = hubSwipe;
        this.forceInner = forceInner;
    }

    @Override
    public final void onInnerEnter() {
        hubSwipe = false;
        try {
            setMode(Screen.ViewMode.INNER);
        } catch (RuntimeException e) {
        }
    }
}
