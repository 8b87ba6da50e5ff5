/*
 * Keeps the small and long home screen widgets rotating through apps from AppCatalog. onCreate
 * registers a WidgetDataListener and refreshes the catalog. The listener stores the registry 0
 * list in widgets and requests details for apps as they are needed. onStartCommand can reload the
 * first page and starts a timer that, every 7 seconds, advances widgetIndex. It then either asks
 * for the app's details when its source text is empty, or pushes the app into both widget layouts.
 * widgets and widgetIndex are shared between the timer thread and the listener callbacks.
 */
package com.welvelia.android.appliscope.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.widget.SFRAppliScopeWidget;
import com.welvelia.android.appliscope.widget.SFRAppliScopeWidgetLong;

import java.util.Timer;
import java.util.TimerTask;

public class AppliScopeWidgetService extends Service {

    /** Classname for logging */
    private static final String TAG = AppliScopeWidgetService.class.getSimpleName();

    /** Watchdog startId */
    private int startId = -1;

    /** Data Manager */
    AppCatalog appCatalog;

    /** Images manager */
    private ThumbnailCache imageCache;

    /** * cached widgets */
    AppInfo widgets[];

    /** Inner listener */
    private WidgetDataListener listener;

    /**
     * Position of the app currently shown in widgets; reset to 0 whenever a new list arrives.
     */
    int widgetIndex = 0;

    /**
     * Created once in onStartCommand and cancelled in onDestroy.
     */
    private Timer updateTimer = null;

    /** Widget update icon, name, description */
    public final void updateWidget(final AppInfo appInfo, final ComponentName alertWidget, final boolean desc) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(alertWidget);

        for (int widgetId : allWidgetIds) {
            // Each widget instance of the given provider gets its own RemoteViews built from the
            // same template.
            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.template_widget);

            views.setTextViewText(R.id.widget_app_name, appInfo.getItemName());
            views.setTextViewText(R.id.widget_app_desc, appInfo.getItemSource());

            Intent intent = new Intent(this, SFRAppliScope.class);
            // The data URI carries the item id of the app to open, and the boolean extra travels
            // under the alert id key.
            intent.setData(Uri.parse("/showapp/" + appInfo.getItemId()));
            intent.putExtra("com.welvelia.android.applicationmanager.alert.id", true);
            // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 12346, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget, pendingIntent);

            // The download button opens the app's URL with ACTION_VIEW.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appInfo.getUrl()));
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.widget_app_download, pendingIntent);

            // Swaps the loading view for the app view.
            views.setViewVisibility(R.id.widget_load, View.GONE);
            views.setViewVisibility(R.id.widget_app, View.VISIBLE);

            // Only the long widget passes desc true, so only it shows the source text.
            if (desc) {
                views.setViewVisibility(R.id.widget_app_desc, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_app_desc, View.GONE);
            }

            // The thumbnail callback may run after the loop has moved on, so it captures this
            // widget's id.
            final int currentWidgetId = widgetId;
            // Loads thumbnail
            Bitmap iconImage = this.imageCache.loadThumbnail(appInfo.getItemVersion(), appInfo.getItemId(),
                    new ThumbnailCache.Callback() {
                @Override
                public final void onBitmapLoaded(final Bitmap pThumb, final String aPackageId) {
                    if (pThumb != null) {
                        views.setImageViewBitmap(R.id.widget_app_icon, pThumb);
                        appWidgetManager.updateAppWidget(currentWidgetId, views);
                    }
                }
            }, 8);

            // The widget is pushed to AppWidgetManager only when an icon exists, either returned
            // here at once or delivered later to the callback. A null bitmap leaves the widget as
            // it was.
            if (iconImage != null) {
                views.setImageViewBitmap(R.id.widget_app_icon, iconImage);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SFRAppliScopeApplication application = (SFRAppliScopeApplication) this.getApplication();
        // Collaborators come from the application object and are filled in only when not already
        // set.
        if (appCatalog == null) {
            appCatalog = application.getDataManager();
        }
        if (imageCache == null) {
            imageCache = application.getCache();
        }
        if (listener == null) {
            listener = new WidgetDataListener();
        }
        // Registering before refreshAll lets the listener receive the results of that refresh.
        appCatalog.addListener(listener);
        appCatalog.refreshAll();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further rotation ticks after the service is destroyed.
        if (updateTimer != null) {
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
        }
        if (listener != null) {
            appCatalog.removeListener(listener);
            listener = null;
        }
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        // Kept so stopSelf(startId) stops the service only if no newer start request has arrived.
        this.startId = startId;
        // Downloads and refreshes applications data when a data update is needed
        if (intent != null) {
            if (intent.getBooleanExtra("need_update", false)) {
                // If no widget instance, close service
                if (!SFRAppliScopeWidget.hasWidgetInstances(this)
                        && !SFRAppliScopeWidgetLong.hasWidgetInstances(this)) {
                    stopSelf(this.startId);
                } else {
                    appCatalog.loadFirstPage();
                }
            }
        }
        // Only the first start creates the timer; later starts reuse it.
        if (updateTimer == null) {
            if (updateTimer == null) {
                updateTimer = new Timer();
                // The first tick runs after 7000 ms and then every 7000 ms.
                updateTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Keeps the index within the list, e.g. with 2 apps 1 becomes 2, then 0.
                        // Only a negative value is shifted up by 10.
                        final AppInfo[] current = widgets;
                        // With three apps, index 2 becomes 3, and 3 % 3 gives 0, so the rotation
                        // wraps. An empty or missing list resets the index to 0.
                        widgetIndex++;
                        widgetIndex = current == null || current.length == 0 ? 0 : widgetIndex % current.length;
                        widgetIndex = widgetIndex < 0 ? widgetIndex + 10 : widgetIndex;
                        final int index = widgetIndex;
                        if (current != null && current.length > 0) {
                            // An app without source text is not shown yet; its details are
                            // requested, and onAppInfoChanged updates the widgets once they
                            // arrive.
                            if ((current[index].getItemSource() == null)
                                    || "".equals(current[index].getItemSource())) {
                                appCatalog.loadApp(current[index].getItemId(), 8);
                            } else {
                                ComponentName widgetSmall = new ComponentName(AppliScopeWidgetService.this,
                                        SFRAppliScopeWidget.class);
                                updateWidget(current[index], widgetSmall, false);

                                ComponentName widgetLong = new ComponentName(AppliScopeWidgetService.this,
                                        SFRAppliScopeWidgetLong.class);
                                updateWidget(current[index], widgetLong, true);
                            }
                        }
                    }
                }, 7000, 7000);
            }
        }
        // 1 is the value of START_STICKY, so the system restarts the service after killing it.
        return 1;
    }

    /**
     * Receives catalog callbacks and keeps the widgets array and the widgets in step with the
     * loaded data.
     */
    final class WidgetDataListener extends AppListListenerAdapter {

        /** Handler */
        Handler handler = new Handler();

        @Override
        public final void onAppInfosAdded(final int registryId, final AppInfo[] added, final boolean append) {
            // Only lists for registry 0 are used. Each one replaces widgets, restarts the rotation
            // at the first app and requests that app's details.
            if (registryId == 0) {
                widgetIndex = 0;

                widgets = added;
                if (added.length > 0) {
                    appCatalog.loadApp(added[widgetIndex].getItemId(), 8);
                }
            }
        }

        @Override
        public final void onAppInfoChanged(final AppInfo app) {
            // Apps whose source text is still null or empty are ignored until their details are
            // loaded.
            if (widgets != null && widgets.length > 0 && !"".equals(app.getItemSource())
                    && (app.getItemSource() != null)) {
                // The current app is checked first. Otherwise every entry with the same item id is
                // replaced and pushed to the widgets, even if it is not the one being shown.
                if (widgets[widgetIndex].getItemId().equals(app.getItemId())) {
                    widgets[widgetIndex] = app;
                    ComponentName widgetSmall = new ComponentName(AppliScopeWidgetService.this,
                            SFRAppliScopeWidget.class);
                    updateWidget(widgets[widgetIndex], widgetSmall, false);

                    ComponentName widgetLong = new ComponentName(AppliScopeWidgetService.this,
                            SFRAppliScopeWidgetLong.class);
                    updateWidget(widgets[widgetIndex], widgetLong, true);
                } else {
                    for (int i = 0; i < widgets.length; i++) {
                        if (widgets[i].getItemId().equals(app.getItemId())) {
                            widgets[i] = app;

                            ComponentName widgetSmall = new ComponentName(AppliScopeWidgetService.this,
                                    SFRAppliScopeWidget.class);
                            updateWidget(widgets[i], widgetSmall, false);

                            ComponentName widgetLong = new ComponentName(AppliScopeWidgetService.this,
                                    SFRAppliScopeWidgetLong.class);
                            updateWidget(widgets[i], widgetLong, true);
                        }
                    }
                }
            }
            // The adapter's own handling still runs after the widget update.
            super.onAppInfoChanged(app);
        }
    }

}
