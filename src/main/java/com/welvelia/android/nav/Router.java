package com.welvelia.android.nav;

import android.os.Bundle;

/**
 * Interface permitting to navigate from one view to another.
 *
 */
public interface Router {

    /**
     * BaseApplication forwards each of these calls to its current router.
     */
    void navigate(String viewId, Bundle data);
    void open(String viewId);
    boolean back();
    boolean refresh();
    boolean removeIfTop(final String viewId);
    void clearHistory();
}
