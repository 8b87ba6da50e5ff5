package com.welvelia.android.theme.widget;

import android.content.Context;

/**
 * Dialog showing an indeterminate progress under its title, with a cancel button.
 */
public class ProgressPopup extends ThemedDialog {

    public ProgressPopup(Context context) {
        super(context);
        showProgress();
    }

    /**
     * Drops the button's listener so the popup holds no reference to its owner.
     */
    public void release() {
        setNegativeButton(0, null);
    }
}
