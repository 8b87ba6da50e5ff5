package com.welvelia.android.theme.actionbar.internal.widget;

import android.view.View;

/**
 * Listener types of the action bar's adapter views.
 */
public final class IcsAdapterView {

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int index);
    }

    private IcsAdapterView() {
    }
}
