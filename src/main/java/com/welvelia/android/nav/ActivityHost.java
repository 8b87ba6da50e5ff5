/*
 * Declares what a screen needs from its host: activity, error display, view reload.
 */
package com.welvelia.android.nav;

import android.app.Activity;

public interface ActivityHost {                  
    void showError(int errorId, String message);
    void reloadView();
    Activity getActivity();
}
