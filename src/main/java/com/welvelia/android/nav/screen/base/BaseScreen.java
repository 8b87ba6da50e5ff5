/*
 * Supplies mostly empty default Screen callbacks and builds views through the abstract buildView.
 * createView first checks the bundle for an error aimed at the requested view. If there is one, it
 * asks the host to show the error and keeps the previously built view instead of building a new
 * one. Every view mode defaults to INNER.
 */
package com.welvelia.android.nav.screen.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.AppNavigator;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;

/**
 * Base class implementation of the {@link Screen} interface. This class handles
 * the ViewProvider and just requires implementing how the ViewProvider is to be
 * created.
 *
 */
public abstract class BaseScreen implements Screen {

    public final Activity activity;
    public final BaseApplication application;
    protected final ActivityHost host;
    public ViewProvider currentView;

    public BaseScreen(ActivityHost host) {
        this.host = host;
        this.activity = host.getActivity();
        // Casts the activity's Application, so an application that is not a BaseApplication throws
        // ClassCastException here.
        this.application = (BaseApplication) this.activity.getApplication();
    }

    public final AppNavigator getNavigator() {
        return this.application.getNavigator();
    }

	@Override
    public final View createView(String viewId, Bundle data) {
    	boolean fallback = false;
    	if(data != null) {
    		int errorId = data.getInt("application.errorid.key");
    		// getInt gives 0 for a missing key, so 0 means no error was passed.
    		if(errorId != 0) { // - field set
    			String fromView = data.getString("application.viewid.key");
        		
        		// Only the named view shows the error: viewId "a/b" with fromView "a/b" shows it,
        		// while fromView "a" builds normally. A null viewId throws here.
        		if(viewId.equals(fromView)) { // - target activity
        			String errorCode = data.getString("application.errorcode.key");
        					 
        			String errorMessage = data.getString("application.errormsg.key");
        			this.host.showError(errorId, errorMessage);
        			fallback = true;
        		}
    			
    		}
    	}
    	
    	if(!fallback) {
	        this.currentView = buildView(viewId, data);
    	}

        // On fallback this returns the view from an earlier call, or null if none was built yet; a
        // null provider from buildView also yields null.
        return this.currentView != null ? this.currentView.getView2() : null;
    }

    @Override
    public ViewMode getViewMode(String viewId) {
        return ViewMode.INNER;
    }

    public abstract ViewProvider buildView(String viewId, Bundle data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Do nothing
    }

    @Override
    public void onDestroy() {
        // A destroy is passed on as a hide with a null view id.
        onHide(null);
    }

    @Override
    public void onResume() {
        // Do nothing
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        // Do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, boolean changed) {
        // do nothing
    }

 
}
