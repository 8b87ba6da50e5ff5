/*
 * Static helpers that forward analytics events to the application's session tracker. Each method
 * goes on only when the given Application is a BaseApplication. It then takes the AppNavigator
 * from getNavigator, which creates it on first use, and passes its arguments unchanged to one
 * BaseTracker report method. Any other Application, including null, is ignored without error.
 */
package com.welvelia.android.nav.tracking;

import android.app.Application;

import com.welvelia.android.manager.ManagerCallback;
import com.welvelia.android.sea.prefs.SeaEnums.NpsEvent;
import com.welvelia.android.analytics.tracking.BaseTracker;
import com.welvelia.android.nav.BaseApplication;

public class Analytics extends ManagerCallback {

    /**
     * Passes the event as given to reportNpsEvent.
     */
    public static void logEvent(Application application, NpsEvent event) {
        if (application instanceof BaseApplication) {
            BaseTracker tracker = ((BaseApplication) application).getNavigator();
            if (tracker != null) {
                tracker.reportNpsEvent(event);
            }
        }
        
        
        
        
    }
    
    /**
     * Forwards vendor and type to the tracker's reportUserAction.
     */
    public static void logScreen(Application application, String vendor, String type) {
        
        if (application instanceof BaseApplication) {
            BaseTracker tracker = ((BaseApplication) application).getNavigator();
            if (tracker != null) {
                tracker.reportUserAction(vendor, type);
            }
        }
        
    }

    
    /**
     * The three strings reach recordElement in the same order.
     */
    public static void logEventDetail(Application application, String c1, String c2, String c3) {
        if (application instanceof BaseApplication) {
            BaseTracker tracker = ((BaseApplication) application).getNavigator();
            if (tracker != null) {
                tracker.recordElement(c1, c2, c3);
            }
        }
    }
    
    
    
    
    
    /**
     * Forwards vendor and type to the tracker's reportView.
     */
    public static void logAction(Application application, String vendor, String type) {
        if (application instanceof BaseApplication) {
            BaseTracker tracker = ((BaseApplication) application).getNavigator();
            if (tracker != null) {
                tracker.reportView(vendor, type);
            }
        }
        
    }

    /**
     * Forwards vendor and type to the tracker's reportError.
     */
    public static void logError(Application application, String vendor, String type) {
        if (application instanceof BaseApplication) {
            BaseTracker tracker = ((BaseApplication) application).getNavigator();
            if (tracker != null) {
                tracker.reportError(vendor, type);
            }
        }
    }
}
