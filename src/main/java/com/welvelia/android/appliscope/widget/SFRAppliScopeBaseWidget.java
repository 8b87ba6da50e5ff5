/*
 * Acts as the common widget provider for the two widget subclasses. It logs analytics events when
 * the provider is enabled or disabled. It starts AppliScopeWidgetService on update broadcasts and
 * stops it once neither subclass has any placed widget.
 */
package com.welvelia.android.appliscope.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.welvelia.android.appliscope.service.AppliScopeWidgetService;
import com.welvelia.android.nav.tracking.Analytics;

public class SFRAppliScopeBaseWidget extends AppWidgetProvider {

	private static final String tag = SFRAppliScopeBaseWidget.class.getSimpleName();	
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
        //last (own) widget removed or disabled
    	Application app = (Application)context.getApplicationContext();
		Analytics.logEventDetail(app, "widget", "widget_remove", null); 

    	// Check if any other widget instances is installed
        if (!SFRAppliScopeWidget.hasWidgetInstances(context) && !SFRAppliScopeWidgetLong.hasWidgetInstances(context)) {
        	//stop service -> no more widget
        	try{
        		// Stop failures, including SecurityException, are swallowed so that removing the
        		// widget never fails because of the service.
        		context.stopService(new Intent(context, AppliScopeWidgetService.class));
        	}
        	catch(SecurityException s){
        	}
        	catch(Exception e){
        	}
        }
    }

    @Override
    public void onEnabled(Context context) {
    	Application app = (Application)context.getApplicationContext();
		Analytics.logEventDetail(app, "widget", "widget_install", null); 
    	

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// For an update broadcast, the service is first started with need_update set to true.
    	// super.onReceive then dispatches to onUpdate, which starts the same service again without
    	// that extra.
    	if (intent.getAction().equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
    		
    		Intent iService = new Intent(context, AppliScopeWidgetService.class);
    		iService.putExtra("need_update", true);
    		
    		context.startService(iService);
    	}
    	super.onReceive(context, intent);    	
    }
    
    /**
     * The widget ids and manager are not used: every update only (re)starts the shared service.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	
    	//start the widget service
    	context.startService(new Intent(context, AppliScopeWidgetService.class));
    }
	
}
