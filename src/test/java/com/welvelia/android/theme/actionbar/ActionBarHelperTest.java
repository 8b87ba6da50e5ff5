package com.welvelia.android.theme.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenu;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenuItem;
import com.welvelia.android.theme.actionbar.presenter.MenuPresenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionBarHelperTest {

    /**
     * Routes its menu calls to the helper, as the main activity does.
     */
    public static class Host extends Activity implements ActionBarHelper.MenuCallback {
        final ActionBarHelper helper = ActionBarHelper.attach(this);
        final List<Integer> selected = new ArrayList<Integer>();
        ActionMenu menu;

        @Override
        protected void onPostCreate(Bundle state) {
            helper.postCreate();
            super.onPostCreate(state);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu platform) {
            return helper.createOptionsMenu();
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu platform) {
            return helper.prepareMenu(platform);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return helper.handleOptionsItem();
        }

        public boolean onCreateMenu(ActionMenu created) {
            menu = created;
            new MenuPresenter(this).bind(created);
            return true;
        }

        public boolean onMenuItem(ActionMenuItem item) {
            selected.add(item.getItemId());
            return true;
        }
    }

    @Test
    public void selectedMenuItemsAndHomeReachTheActivityCallback() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Window.Callback window = host.getWindow().getCallback();
        RoboMenu platform = new RoboMenu(host);

        assertTrue(window.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, platform));
        assertTrue(window.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, platform));
        assertNotNull(host.menu.findItem(R.id.menu_search).getActionView().findViewById(R.id.menu_search_edit_text));

        assertTrue(window.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, platform.findItem(R.id.menu_search)));
        assertTrue(window.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));

        assertEquals(List.of(R.id.menu_search, android.R.id.home), host.selected);
    }
}
