package com.welvelia.android.theme.actionbar.internal.view.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity's options menu, over the platform menu.
 */
public class ActionMenu {

    private final Activity activity;
    private final Menu menu;
    private final Map<MenuItem, ActionMenuItem> items = new HashMap<MenuItem, ActionMenuItem>();
    boolean open = false;

    public ActionMenu(Activity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * The same platform item always gives the same ActionMenuItem; null when the id is absent.
     */
    public ActionMenuItem findItem(int id) {
        return wrap(menu.findItem(id));
    }

    public ActionMenuItem wrap(MenuItem item) {
        if (item == null) {
            return null;
        }
        ActionMenuItem result = items.get(item);
        if (result == null) {
            result = new ActionMenuItem(item);
            items.put(item, result);
        }
        return result;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Opens the menu panel, or closes it when it is open.
     */
    public void toggle() {
        if (open) {
            activity.closeOptionsMenu();
        } else {
            activity.openOptionsMenu();
        }
    }
}
