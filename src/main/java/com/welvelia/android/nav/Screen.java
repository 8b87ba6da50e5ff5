/*
 * Declares the contract each screen implements: the view ids it serves, building a view for an id,
 * lifecycle, result and key callbacks, and a display mode chosen per view id.
 */
package com.welvelia.android.nav;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base interface for a /screen/.
 */
public interface Screen {

    enum ViewMode {
        HUB,
        INNER,
        OUTER
    }

    /**
     * ViewRegistry.registerAll maps each id returned here to this screen.
     */
    String[] getViewIds();

    View createView(String viewId, Bundle data);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onHide(String viewId);

    void onResume();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onPause();

    ViewMode getViewMode(String viewId);

    void onConfigurationChanged(Configuration newConfig, boolean changed);

}
