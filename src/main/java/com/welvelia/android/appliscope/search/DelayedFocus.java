package com.welvelia.android.appliscope.search;

import android.view.View;

public class DelayedFocus {

    private static final String TAG = DelayedFocus.class.getSimpleName();

    // Gives the focus to the view after a short delay and shows the keyboard
    public static void requestFocusDelayed(final View paramView) {
        // Posted to the view's queue: focus and the keyboard come 500 ms later, not during this
        // call.
        paramView.postDelayed(new Runnable() {
            @Override
            public void run() {
                paramView.requestFocus();
                KeyboardUtil.showKeyboard(paramView);
            }
        }, 500L);
    }
}
