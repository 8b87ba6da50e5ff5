/*
 * Supplies the action bar for an activity by handing the activity to the inherited definition and
 * exposing three inherited items: primary, secondary and tertiary, in that order.
 */
package com.welvelia.android.appliscope.app;

import android.app.Activity;

import com.welvelia.android.theme.actionbar.ActionBarDefinition;

public final class ActionBarConfig extends ActionBarDefinition {

    /**
     * Constructeur.
     * @param activity Activity.
     */
    public ActionBarConfig(final Activity activity) {
        super(activity);
    }

    @Override
    public ActionItem[] getItems() {
        return new ActionItem[]{ primaryItem,
            secondaryItem,
            tertiaryItem };
    }

}
