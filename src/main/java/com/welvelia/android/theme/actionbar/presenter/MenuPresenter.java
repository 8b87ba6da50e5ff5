package com.welvelia.android.theme.actionbar.presenter;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenu;

/**
 * Fills the options menu: the search item, whose action view is the search bar, and the checkable
 * overflow item.
 */
public class MenuPresenter {

    private final Activity activity;

    public MenuPresenter(Activity activity) {
        this.activity = activity;
    }

    public void bind(ActionMenu actionMenu) {
        Menu menu = actionMenu.getMenu();
        MenuItem search = menu.add(Menu.NONE, R.id.menu_search, 0, R.string.theme_menu_search);
        search.setActionView(activity.getLayoutInflater().inflate(R.layout.theme_search_view, null));
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(R.id.overflow_group_id, R.id.overflow_item_id, 1, R.string.theme_menu_home);
        menu.setGroupCheckable(R.id.overflow_group_id, true, true);
    }
}
