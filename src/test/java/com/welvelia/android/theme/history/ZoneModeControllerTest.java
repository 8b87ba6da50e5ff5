package com.welvelia.android.theme.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.nav.Screen;
import com.welvelia.android.theme.bezelswipe.BezelSwipeLayout;
import com.welvelia.android.theme.helper.DisplayZoneNotifier;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoneModeControllerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Screen.ViewMode> zones = new ArrayList<Screen.ViewMode>();
    private final ZoneModeController controller = new ZoneModeController();

    private BezelSwipeLayout bezel() {
        controller.listeners.add(new DisplayZoneNotifier.DisplayZoneChangeListener() {
            public void onDisplayZoneChanged(Screen.ViewMode mode) {
                zones.add(mode);
            }
        });
        BezelSwipeLayout bezel = new BezelSwipeLayout(activity);
        bezel.setHubView(new View(activity));
        bezel.setContentView(new View(activity));
        bezel.setHubListener(controller);
        return bezel;
    }

    @Test
    public void hidingAndShowingThePanelTellsListenersEachNewZoneOnce() {
        BezelSwipeLayout bezel = bezel();

        bezel.hidePanel();
        assertTrue(bezel.isHubOpen());
        assertFalse(bezel.isInnerVisible());
        bezel.hidePanel();
        bezel.showPanel();
        controller.setMode(Screen.ViewMode.OUTER);

        assertEquals(List.of(Screen.ViewMode.HUB, Screen.ViewMode.INNER, Screen.ViewMode.OUTER), zones);
    }

    @Test
    public void forceInnerTurnsTheHubIntoInner() {
        BezelSwipeLayout bezel = bezel();
        controller.setFlags(false, true);

        bezel.hidePanel();

        assertEquals(List.of(Screen.ViewMode.INNER), zones);
    }
}
