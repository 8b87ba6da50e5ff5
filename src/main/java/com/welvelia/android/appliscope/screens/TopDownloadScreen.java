/*
 * Shows the paged top-downloads list. The first buildView creates the catalog listener, an empty
 * AppInfoList and the TopView, and later builds reuse them while the view is kept. Each build
 * installs the item and more click handlers, requests page 0 only while the list reports no
 * modification, and shows whatever the list holds. TopDownloadListener adds each page and
 * refreshes the view on the UI thread, and a failure resets the empty text and shows a toast. The
 * listener stays registered across onHide and is removed only in onDestroy.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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
import com.welvelia.android.theme.widget.Toaster;

/**
 * S'occupe d'afficher le top des téléchargements.
 */
public class TopDownloadScreen extends BaseScreen {

    private static final String TAG = TopDownloadScreen.class.getSimpleName();
    /**
     * listener.
     */
    private TopDownloadListener listener;
    /**
     * Liste des applications.
     */
    private AppInfoList appList;
    /**
     * Référence vers le repository.
     */
    private AppCatalog repository;

    /**
     * Constructeur de a classe TopDownloadScreen.
     *
     * @param screenHost l'host
     */
    public TopDownloadScreen(ActivityHost screenHost) {
        super(screenHost);
    }

    @Override
    public final ViewProvider buildView(String url, final Bundle arguments) {
        final TopView capturedView;
        // While the view is kept, the appList and listener from the first build are reused, so
        // data already loaded survives a return to this screen.
        if (currentView != null) {
            capturedView = (TopView) currentView;
        } else {

            repository = ((SFRAppliScopeApplication) application).getDataManager();
            listener = new TopDownloadListener();
            appList = new AppInfoList();
            repository.addListener(listener);
            capturedView = new TopView(activity, ((SFRAppliScopeApplication) application).getCache());
        }

        ((SFRAppliScope) activity).setCurrentUrl(url);
        // Set on every build because onHide clears both click listeners.
        capturedView.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked item is stored as the catalog's current app and is also passed in
                // the bundle with the full list and its position. The cast expects the adapter to
                // hold AppInfo items.
                ItemInfo appInfo = capturedView.getAdapter().getItem(position);
                ((SFRAppliScopeApplication) application).getDataManager()
                        .setCurrentApp((AppInfo) appInfo);
                Analytics.logScreen(application, "app_clicked", appInfo.getItemId());
                Bundle b = new Bundle();
                b.putSerializable("list_app", appList.getAppInfos());
                b.putSerializable("selected_app", appInfo);
                b.putInt("position", position);
                application.navigate("/item/tab_controller", b);

            }
        });

        capturedView.setMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logScreen(application, "more_apps_btn_clicked", null);
                // The next page starts at the count already held; for example, 25 apps held gives
                // a request for page start 25.
                repository.loadCachedPage(appList.size());

            }
        });

        // While the list reports no modification, page 0 is requested and the loading text is
        // shown. After that, the empty text means an empty result rather than a pending load.
        if (!appList.isModified()) {
            repository.loadCachedPage(0);
            capturedView.setEmptyText(R.string.text_loading);
        } else {
            capturedView.setEmptyText(R.string.top_screen_empty_list_text);
        }
        // The current contents are shown right away, which may be an empty list while page 0
        // loads.
        capturedView.setItems(appList.getAppInfos(), appList.isOrdered());
        return capturedView;
    }

    private final class TopDownloadListener extends AppListListenerAdapter {

        @Override
        public void onTopDownloadsLoaded(final int range, AppInfo[] infos, boolean isOrdered) {

            appList.size();
            // range is the page start reported by the catalog, and the ordered flag is passed
            // through unchanged.
            appList.addAppInfos(infos, range, isOrdered);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TopView capturedView = (TopView) currentView;
                    // The refresh is skipped when no view is attached, but the data added above is
                    // kept for the next build.
                    if (capturedView != null) {
                        capturedView
                                .setItems(appList.getAppInfos(), appList.isOrdered());
                        capturedView.setEmptyText(R.string.top_screen_empty_list_text);
                    }
                }
            });
        }

        @Override
        public void onLoadFailed(int event, final int messageId) {
            // Only event 7 is handled. The loading text is replaced so it does not stay after a
            // failure.
            if (event == 7) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopView capturedView = (TopView) currentView;
                        if (capturedView != null) {
                            // The empty text is reset before the toast, so a list that has no
                            // items shows the empty message instead of the loading text.
                            capturedView.setEmptyText(R.string.top_screen_empty_list_text);
                        }

                        Toaster
                                .makeText(activity,
                                        activity.getText(R.string.error_case_top_update)
                                                + activity.getString(messageId), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

        }
    }

    @Override
    public final void onHide(String url) {
        // Only the click handlers are cleared. The view, the list and the listener stay, so a
        // return to this screen shows the held data without a reload.
        if (currentView != null && currentView instanceof TopView) {
            TopView capturedView = (TopView) currentView;
            capturedView.setMoreClickListener(null);
            capturedView.getList().setOnItemClickListener(null);
        }

    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/top/download"};
    }

    @Override
    public final void onDestroy() {
        // This is the only place where this screen's listener is removed from the catalog.
        if (listener != null) {
            repository.removeListener(listener);
            listener = null;
        }
    }
}
