/*
 * Shows the most liked apps as a single list without paging. The first build creates the catalog
 * listener, the AppInfoList and the TopView. Each build reinstalls the item click handler and
 * requests the liked apps only while the list reports no modification. TopLikeListener adds every
 * batch it receives at offset 0 as unordered and refreshes the view on the UI thread. The listener
 * stays registered until onDestroy, while onHide only clears click handlers.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppInfoList;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.ItemInfo;
import com.welvelia.android.appliscope.view.TopView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;

/**
 * S'occupe d'afficher la liste des tops.
 *
 */
public class TopLikeScreen extends BaseScreen {

    private static final String TAG = TopLikeScreen.class.getSimpleName();
    /**
     * Référence vers les données.
     */
    private AppCatalog repository;

    /**
     * Listener.
     */
    private TopLikeListener listener;

    /**
     * Liste des applications.
     */
    private AppInfoList appList;

    /**
     * Constructeur de la classe TopLikeScreen.
     *
     * @param screenHost l'host
     */
    public TopLikeScreen(ActivityHost screenHost) {
        super(screenHost);
    }

    @Override
    public final ViewProvider buildView(String url, final Bundle arguments) {
        final TopView capturedView;
        if (currentView != null) {
            // While the view is kept, appList and the listener from the first build are reused, so
            // a return to this screen keeps the loaded apps.
            capturedView = (TopView) currentView;
        } else {
            repository = ((SFRAppliScopeApplication) application).getDataManager();
            listener = new TopLikeListener();
            repository.addListener(listener);
            appList = new AppInfoList();
            capturedView = new TopView(activity, ((SFRAppliScopeApplication) application).getCache());
        }

        ((SFRAppliScope) activity).setCurrentUrl(url);
        // Set on every build because onHide clears it on the old view.
        capturedView.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked item becomes the catalog's current app and is passed with the full
                // list and its position. The cast expects AppInfo items in the adapter.
                ItemInfo appInfo = capturedView.getAdapter().getItem(position);
                ((SFRAppliScopeApplication) application).getDataManager()
                        .setCurrentApp((AppInfo) appInfo);
                Bundle b = new Bundle();
                b.putSerializable("list_app", appList.getAppInfos());
                b.putSerializable("selected_app", appInfo);
                b.putInt("position", position);
                Analytics.logScreen(application, "app_clicked", appInfo.getItemId());
                application.navigate("/item/tab_controller", b);
            }
        });

        // The loading text and the request are used only until the list reports a modification.
        // After that, the empty text stands for an empty result.
        if (!appList.isModified()) {
            repository.loadTopLikedApps();
            capturedView.setEmptyText(R.string.text_loading);
        } else {
            capturedView.setEmptyText(R.string.top_screen_empty_list_text);
        }
        // The items are shown at once as unordered; the listener's refresh later passes the list's
        // own ordered flag.
        capturedView.setItems(appList.getAppInfos(), false);
        return capturedView;
    }

    /**
     * Listener.
     *
     */
    private final class TopLikeListener extends AppListListenerAdapter {

        @Override
        public void onAppInfosChanged(AppInfo[] infos) {
            // Every app-info change the catalog reports is added at offset 0 with ordered set to
            // false. The batch is not matched against the liked-apps request.
            appList.addAppInfos(infos, 0, false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TopView capturedView = (TopView) currentView;
                    // The view is refreshed only when one is attached, and the data stays in
                    // appList either way.
                    if (capturedView != null) {
                        capturedView
                                .setItems(appList.getAppInfos(), appList.isOrdered());
                        capturedView.setEmptyText(R.string.top_screen_empty_list_text);
                    }
                }
            });
        }
    }

    @Override
    public final void onHide(String url) {
        if (currentView != null && currentView instanceof TopView) {
            // Only handlers are cleared on the kept view, and the data and listener remain for the
            // next build.
            TopView capturedView = (TopView) currentView;
            capturedView.setMoreClickListener(null);
            capturedView.getList().setOnItemClickListener(null);
        }
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/top/like"};
    }

    @Override
    public final void onDestroy() {
        // The listener leaves the catalog only here, when the screen is destroyed.
        if (listener != null) {
            repository.removeListener(listener);
            listener = null;
        }
    }
}
