package com.welvelia.android.appliscope.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class SFRAppliScopeWidget extends SFRAppliScopeBaseWidget{

	/**
	 * True when at least one widget of this provider is placed. A null id array counts as none.
	 */
	public static boolean hasWidgetInstances(Context context){
		
		//retrieve appwdiget manager
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		//get all widgets of this provider
		ComponentName widgetsClass = new ComponentName(context, SFRAppliScopeWidget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetsClass);
		
		//check if one of them is presetn in the phone
		if ((appWidgetIds != null) && (appWidgetIds.length > 0)){
			return true;
		}
		else{
			return false;
		}
	}

}
