/*
 * Runs an app search from the search_text argument and shows the paged results held in an
 * AppInfoList. buildView reuses or creates the view and clears the held results when the text
 * differs from the previous query. It then registers a SearchListener on the catalog and either
 * requests the first page or shows what is already held. The listener appends each page for the
 * current query and refreshes the view through a Handler. The more button requests the next page
 * from the number of results held. onHide drops the view and unregisters the listener, but keeps
 * the listener object for the next build.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppInfoList;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.ItemInfo;
import com.welvelia.android.appliscope.view.SearchView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.widget.Toaster;

/**
 * S'occupe d'afficher la recherche.
 *
 */
public class SearchScreen extends BaseScreen {

    private static final String TAG = SearchScreen.class.getSimpleName();
    /**
     * Référence vers le repository.
     */
    private AppCatalog repository;
    /**
     * Liste des applications suite à la recherche.
     */
    private AppInfoList results;
    /**
     * Valeur de la recherche.
     */
    private String searchText;

    /**
     * listener.
     */
    private SearchListener listener;

    /**
     * Constructeur.
     * @param screenHost  l'host
     */
    public SearchScreen(ActivityHost screenHost) {
        super(screenHost);
    }

    @Override
    public final ViewProvider buildView(String url, final Bundle arguments) {
        String text = arguments.getString("search_text");
        SearchView v;
        // Without search_text no view is built and null is returned, and the held state is left
        // untouched.
        if (text == null) {
            v = null;
        } else {
            application.getConfig().setGroup(9);
            // A null previous query counts as new. Example: "chess" after "chess" keeps the held
            // results and shows them without a request, while "go" after "chess" empties them and
            // reloads from offset 0.
            boolean newSearch = !text.equals(searchText);
            searchText = text;
            // The click handlers of a reused view read searchText and results when they fire, so
            // they follow the latest query.
            if (currentView != null) {
                v = (SearchView) currentView;
            } else {
                repository = ((SFRAppliScopeApplication) application).getDataManager();
                final SearchView capturedView = new SearchView(activity,
                        ((SFRAppliScopeApplication) application).getCache());
                capturedView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ItemInfo app = capturedView.getAdapter().getItem(position);
                        Analytics.logScreen(application, "app_clicked", app.getItemName());
                        Bundle b = new Bundle();
                        // The whole held result list and the clicked position are passed to the
                        // item screen.
                        b.putSerializable("list_app", results.getAppInfos());
                        b.putSerializable("position", position);
                        b.putBoolean("BZS.SA", true);
                        application.navigate("/item/tab_controller", b);
                    }
                });

                capturedView.setMoreClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        capturedView.setMoreVisible(false);
                        // The next page starts at the count already held: with 20 results held,
                        // the request asks from offset 20.
                        repository.loadSearchResults(searchText, results.size());
                    }
                });
                v = capturedView;
            }
            v.hideAll();
            if (results == null) {
                results = new AppInfoList();
            } else {
                if (newSearch) {
                    results.clear();
                }
            }
            // The same listener object survives onHide and is registered again on each build.
            if (listener == null) {
                listener = new SearchListener();
            }
            repository.addListener(listener);
            // An empty list, whether new or just cleared, triggers a load from offset 0 behind a
            // loading state. Otherwise the held results are shown at once.
            if (results.size() == 0) {
                repository.loadSearchResults(searchText, 0);
                v.showLoading();
            } else {
                v.setResults(results.getAppInfos(), results.isOrdered());
            }
            Analytics.logAction(application, "search", null);
        }
        return v;
    }

    private final class SearchListener extends AppListListenerAdapter {

        /**
         * The Handler is bound to the looper of the thread that creates the listener, and posted
         * runnables run on that thread.
         */
        Handler handler = new Handler();

        @Override
        public void onLoadFailed(int event, final int messageId) {
            // Only event 9 is handled; the list is emptied after the message.
            if (event == 9) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toaster
                                .makeText(activity,
                                        activity.getText(R.string.error_case_search_update)
                                                + activity.getString(messageId), Toast.LENGTH_LONG)
                                .show();
                        if (currentView != null) {
                            ((SearchView) currentView).setResults(null, false);
                        }
                    }
                });
            }
        }

        @Override
        public void onSearchResultsLoaded(String categoryId, int offset, AppInfo[] infos,
                boolean isOrdered) {

            // A reply for another query is dropped so it does not replace what is held.
            if (!categoryId.equals(searchText)) {
                return;
            }
            // Each page is added at the offset the catalog reports, together with its ordered
            // flag.
            results.addAppInfos(infos, offset, isOrdered);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been dropped by onHide before this runs.
                    if (currentView != null && results != null) {
                        ((SearchView) currentView).setResults(results.getAppInfos(),
                                results.isOrdered());
                    }
                }
            });
        }
    }

    @Override
    public final void onHide(String url) {
        if (currentView instanceof SearchView) {
            // Dropping the view makes the next buildView create a new one with new click handlers.
            currentView = null;
        }
        if (listener != null) {
            // The listener is unregistered but not cleared, so the next buildView registers the
            // same object again.
            repository.removeListener(listener);
        }
    }

    @Override
    public final Screen.ViewMode getViewMode(String url) {
        url.equals("/search/welcome");
        // The title is set each time the view mode is queried, not in buildView.
        activity.setTitle(application.getText(R.string.search_screen_title));
        return Screen.ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/search"};
    }

}
