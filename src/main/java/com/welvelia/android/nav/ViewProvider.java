package com.welvelia.android.nav;

import android.view.View;

/**
 * Get a generic view component.
 * This permits to unify all view display and get the view whatever way it has been initialized/created.
 */
public interface ViewProvider {

    /**
     * BaseScreen.createView returns this view from its current provider.
     */
    View getView2();

}
