/*
 * Shows the selections screen: an expandable list whose groups are selections and whose children
 * are each selection's apps, all loaded from the shared catalog. buildView creates the view and
 * registers a BestOfListener only when no view is kept, then asks for the selections list on every
 * build. The listener's onSelectionsLoaded fills the groups and onCategoryUpdated fills the
 * children of an expanded group, and both push the change to the view on the UI thread. The group
 * click handler tracks the open group in selectedGroup, and each expansion requests that group's
 * apps. onHide unregisters the listener and drops the view, so the next build starts with a new
 * view and listener.
 */
package com.welvelia.android.appliscope.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.view.BestOfView;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.appliscope.search.SearchBarController.TabScreenHost;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.widget.Toaster;

/**
 * S'occupe d'afficher les selections.
 */
public class BestOfScreen extends BaseScreen {

    private static final String TAG = BestOfScreen.class.getSimpleName();
    /**
     * Referance vers le repository.
     */
    private AppCatalog repository;
    /**
     * listener.
     */
    private BestOfListener listener;
    /**
     * Résultats des catégories.
     */
    private ExtendedInfo[] groups = null;
    /**
     * L'identifiant de la catégory courante.
     */
    private String categoryId;
    /**
     * Le tableau de résultats.
     */
    private AppInfo[] apps;
    /**
     * groupe sélectionné.
     */
    private int selectedGroup;
    /**
     * Référence au context de SFRAppliScope.
     */
    private Context context;

    /**
     * Cosntructeur.
     *
     * @param screenHost l'host
     */
    public BestOfScreen(ActivityHost screenHost) {
        super(screenHost);
        // The host is also used as a Context to drive the progress indicator, so a host that is
        // not a Context makes this cast throw.
        context = (Context) screenHost;
    }

    @Override
    public final ViewProvider buildView(String url, Bundle arguments) {

        activity.setTitle(application.getText(R.string.bestof_screen_title));

        final BestOfView capturedView;
        // A kept view is reused together with the catalog and the listener registered when it was
        // first built. Only a new view registers a fresh listener, which is the case after onHide
        // has cleared both.
        if (currentView != null) {
            capturedView = (BestOfView) currentView;
        } else {
            repository = ((SFRAppliScopeApplication) application).getDataManager();
            listener = new BestOfListener();

            repository.addListener(listener);
            capturedView = new BestOfView(activity, ((SFRAppliScopeApplication) application)
                    .getCache());
        }
        application.getConfig().setGroup(6);
        categoryId = null;

        // categoryId is reset on each build and is set only when an id is passed and the build is
        // not a return from a loading view. onSelectionsLoaded uses it to preselect the matching
        // group.
        if (arguments.containsKey("id_category") && !arguments.containsKey("loading_view_back")) {
            categoryId = arguments.getString("id_category");
        }
        // selectedGroup is reset to -1 only on a plain entry with neither key. Example:
        // {id_category: x} leaves it for onSelectionsLoaded to set, {loading_view_back} keeps the
        // previous value so the open group comes back, and {} gives -1.
        if (!arguments.containsKey("id_category") && !arguments.containsKey("loading_view_back")) {
            selectedGroup = -1;
        }
        // Selections are requested on every build, even with a reused view, and the reply arrives
        // through onSelectionsLoaded.
        repository.loadSelections();

        ((SFRAppliScope) activity).setCurrentUrl(url);
        capturedView.getListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                // The open group is collapsed first; -1 means that no group is open.
                if (selectedGroup >= 0) {
                    capturedView.getListView().collapseGroup(selectedGroup);
                }
                // The result of expandGroup or collapseGroup becomes the handled flag. When it is
                // false, the list applies its own default toggle to the clicked group.
                if (selectedGroup != groupPosition) {
                    selectedGroup = groupPosition;
                    return capturedView.getListView().expandGroup(selectedGroup);
                } else {
                    return capturedView.getListView().collapseGroup(selectedGroup);
                }

            }
        });

        capturedView.getListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Each expansion logs and starts loading that group's apps. The progress shown
                // here is turned off in onCategoryUpdated or onHide.
                ExtendedInfo info = (ExtendedInfo) capturedView.getAdapterRef().getGroup(
                        groupPosition);
                Analytics.logScreen(application, "selection_clicked", info.getItemId());

                ((SFRAppliScope) context).setActionBarProgress(true);
                // The reply comes back through onCategoryUpdated with this same item id.
                repository.loadCategoryApps(info.getItemId());
            }
        });

        // The search bar is shown only when the activity is a TabScreenHost.
        if (activity instanceof TabScreenHost) {
            SearchBarController.setSearchVisible(((TabScreenHost) activity), true);
        }
        Analytics.logAction(application, "selections", null);

        return capturedView;
    }

    /**
     * listener.
     *
     */
    private final class BestOfListener extends AppListListenerAdapter {

        @Override
        public void onLoadFailed(int event, final int messageId) {
            // A failed selections list (3) or selection's apps (6) only shows a message; the view
            // is left as is.
            if (event == 3 || event == 6) {
                // En cas d'erreur, on affiche l'erreur.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast text joins this screen's error prefix with the message
                        // resource sent by the catalog.
                        Toaster
                                .makeText(activity,
                                        activity.getText(R.string.error_case_bestof_update)
                                                + activity.getString(messageId), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        }

        @Override
        public void onCategoryUpdated(String categoryId, AppInfo[] infos) {
            // apps and the adapter's data are set on the caller's thread. Only the progress reset
            // and the adapter refresh are posted to the UI thread.
            apps = infos;
            Analytics.logAction(application, "apps_by_selection", categoryId);
            if (currentView != null) {

                ((BestOfView) currentView).getAdapter().setApps(categoryId, apps);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // This is checked again because onHide may clear currentView between
                        // posting the runnable and running it.
                        if (currentView != null) {
                            ((SFRAppliScope) context).setActionBarProgress(false);
                            ((BestOfView) currentView).getAdapter().notifyDataSetInvalidated();
                        }
                    }
                });
            }

        }

        @Override
        public void onSelectionsLoaded(ExtendedInfo[] infos) {

            groups = infos;
            // When an id was passed, the last group whose item id equals it becomes selectedGroup,
            // and with no match selectedGroup keeps its previous value. Example: ids [a, b, c]
            // with categoryId b give 1.
            if (categoryId != null) {
                for (int cpt = 0; cpt < groups.length; cpt++) {
                    if (groups[cpt].getItemId().equals(categoryId)) {
                        selectedGroup = cpt;
                    }
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The view may have been dropped by onHide before this runs.
                    if (currentView != null) {
                        ((BestOfView) currentView).setCategories(groups, selectedGroup);
                    }
                }
            });
        }

    }

    @Override
    public final void onHide(String url) {
        // Teardown runs in order: click handlers are cleared, the listener is unregistered so late
        // catalog replies stop reaching this screen, the progress indicator is turned off in case
        // a category load was pending, and the view reference is dropped.
        if (currentView instanceof BestOfView) {
            ((BestOfView) currentView).getListView().setOnItemClickListener(null);
        }
        if (listener != null) {
            repository.removeListener(listener);
            listener = null;
        }
        ((SFRAppliScope) activity).setActionBarProgress(false);
        if (currentView instanceof BestOfView) {
            ((BestOfView) currentView).clearItemClickListener();

            // With the view gone, the next buildView takes its creation branch and registers a new
            // listener.
            currentView = null;
        }
    }

    @Override
    public final Screen.ViewMode getViewMode(String url) {
        return Screen.ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        // This screen answers the /bestof view id.
        return new String[]{"/bestof"};
    }
}
