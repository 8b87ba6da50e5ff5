package com.welvelia.android.theme.actionbar.internal.view.menu;

import android.view.MenuItem;
import android.view.View;

/**
 * One item of the options menu, over the platform item.
 */
public class ActionMenuItem {

    public interface OnActionExpandListener {
        boolean onActionExpand();

        boolean onActionCollapse();
    }

    private final MenuItem item;

    public ActionMenuItem(MenuItem item) {
        this.item = item;
    }

    public int getItemId() {
        return item.getItemId();
    }

    public void setChecked(boolean checked) {
        item.setChecked(checked);
    }

    public void setVisible(boolean visible) {
        item.setVisible(visible);
    }

    public View getActionView() {
        return item.getActionView();
    }

    public void collapseActionView() {
        item.collapseActionView();
    }

    public void setOnActionExpandListener(final OnActionExpandListener listener) {
        item.setOnActionExpandListener(listener == null ? null : new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.onActionExpand();
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.onActionCollapse();
            }
        });
    }
}
