/*
 * Shows the home hub: a list whose rows lead to the app's main sections. buildView reuses or
 * creates the WelcomeView, stores it as currentView, attaches this screen as the row click
 * listener and loads the rows. onItemClick logs the row's analytics label, then checks
 * pathForTab(position) against the page shown in inner mode. A match reloads that page; otherwise
 * history is cleared and the section's path is opened.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.view.WelcomeView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;

/**
 * S'occupe d'afficher l'accueil.
 */
public class WelcomeScreen extends BaseScreen implements AdapterView.OnItemClickListener {

    private static final String TAG = WelcomeScreen.class.getSimpleName();
    /**
     * Reférence de l'application.
     */
    private SFRAppliScopeApplication app;

    /**
     * constructeur de la classe WelcomeScreen.
     *
     * @param screenHost l'host
     */
    public WelcomeScreen(ActivityHost screenHost) {
        super(screenHost);
        // The application is kept with its concrete type so that onItemClick can clear history.
        app = (SFRAppliScopeApplication) application;
    }

    /**
     * Maps a row position to its section path. Positions 0 to 7 each have a path, and any other
     * position gives null.
     */
    private static String pathForTab(int position) {
        String tabPath = null;
        switch (position) {
            case 0:
                tabPath = "/new/welcome";
                break;
            case 1:
                tabPath = "/promo/welcome";
                break;
            case 2:
                tabPath = "/top/welcome";
                break;
            case 3:
                tabPath = "/category/grid/welcome";
                break;
            case 4:
                tabPath = "/bestof/welcome";
                break;
            case 5:
                tabPath = "/recommend/welcome";
                break;
            case 6:
                tabPath = "/clubsfr/welcome";
                break;
            case 7:
                tabPath = "/help";
                break;

            default:
                break;
        }
        return tabPath;
    }

    @Override
    public final ViewProvider buildView(String url, final Bundle arguments) {
        activity.setTitle(application.getText(R.string.app_name));
        final WelcomeView v;
        if (currentView != null) {
            v = (WelcomeView) currentView;
        } else {
            v = new WelcomeView(activity);
            // Storing the view makes later builds reuse it instead of creating a new one.
            currentView = v;
        }
        // The click listener is set and the rows are loaded on every build, including with a
        // reused view.
        v.getList().setOnItemClickListener(this);
        v.loadItems();

        return v;
    }

    @Override
    public final void onHide(String url) {
    }

    @Override
    public final Screen.ViewMode getViewMode(String url) {
        return Screen.ViewMode.HUB;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/welcome"};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // on trace le clic puis on charge l'url de la vue selon l'item selectionné
        String screen = null;
        // Labels use the same row positions as pathForTab, so row 2 logs tab_top_clicked and leads
        // to /top/welcome.
        switch (position) {
            case 0:
                screen = "tab_trending_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 1:
                screen = "tab_promo_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 2:
                screen = "tab_top_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 3:
                screen = "tab_categories_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 4:
                screen = "tab_selections_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 5:
                screen = "tab_recommend_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 6:
                screen = "tab_club_sfr_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            case 7:
                screen = "tab_more_info_clicked";
                Analytics.logScreen(application, screen, null);
                break;
            default:
                break;
        }

        String currentUrl = ((SFRAppliScope) activity).getContentHelper()
                .pageForMode(Screen.ViewMode.INNER);
        // contains tests whether the section path includes the current inner page string. Example:
        // current page /top with row 2, whose path is /top/welcome, reloads the page instead of
        // navigating.
        if (pathForTab(position).contains(currentUrl)) {
            ((SFRAppliScope) activity).reloadContent();
        } else {

            // History is cleared before navigating, so the section is opened with no earlier pages
            // behind it.
            app.clearHistory();
            Bundle args = new Bundle();
            args.putBoolean("BZS.SA", true);
            application.navigate(pathForTab(position), args);
        }
    }

}
