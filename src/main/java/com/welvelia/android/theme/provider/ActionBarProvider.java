package com.welvelia.android.theme.provider;

import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.theme.actionbar.ActionBarHelper;

/**
 * 
 * Action bar provider interface
 *
 */
public interface ActionBarProvider extends ActivityHost {
    
    /**
     * Get the current activity action bar
     * 
     * @return the action bar
     */
    public ActionBarHelper getActionBarHelper();

}
