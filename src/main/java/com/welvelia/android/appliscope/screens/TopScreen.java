/*
 * Hosts the two top lists as tabs of a TabbedFragment, remembers the open tab and logs which list
 * is viewed. buildView shows the search bar and lets the parent build the tab pager. It then opens
 * tab 0, or the tab saved by onPageSelected when the build is a return marked loading_view_back.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.appliscope.search.SearchBarController.TabScreenHost;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.viewpagerindicator.TabPagerView;
import com.welvelia.android.theme.viewpagerindicator.TabbedFragment;

/**
 * S'occupe d'afficher les tops.
 */
public class TopScreen extends TabbedFragment {

    private static final String TAG = TopScreen.class.getSimpleName();

    /**
     * Onglet sélectionné.
     */
    private int selectedTab;

    /**
     * Constructeur de la classe TopScreen.
     *
     * @param screenHost l'host
     */
    public TopScreen(ActivityHost screenHost) {
        super(screenHost);
        disableCompactLayout();
    }

    @Override
    public final ViewProvider buildView(String url, final Bundle arguments) {

        host.getActivity().setTitle(R.string.top_screen_title);
        if (activity instanceof TabScreenHost) {
            SearchBarController.setSearchVisible(((TabScreenHost) activity), true);
        }
        // The parent builds the pager first, because a tab can only be selected once the pager
        // exists.
        TabPagerView tabPagerView = (TabPagerView) super.buildView(url, arguments);

        // Example: a return from a loading view with selectedTab 1 reopens tab 1, and any other
        // entry, including null arguments, opens tab 0.
        if (arguments != null && arguments.containsKey("loading_view_back")) {
            selectTab(selectedTab);
        } else {
            selectTab(0);
        }
        application.getConfig().setGroup(4);
        return tabPagerView;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        selectedTab = position;
        // Position 0 logs the downloads list and every other position logs the liked list.
        if (position == 0) {
            // analytics :
            Analytics.logAction(application, "top_downloaded", null);
        } else {
            Analytics.logAction(application, "top_liked", null);
        }

    }

    @Override
    public final void onHide(String url) {
        super.onHide(url);
    }

    @Override
    public final Screen.ViewMode getViewMode(String url) {
        // Only the welcome variant of the URL resets the title and reloads the activity content.
        if (url.equals("/top/welcome")) {
            activity.setTitle(application.getText(R.string.top_screen_title));
            ((SFRAppliScope) activity).reloadContent();
        }
        return Screen.ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/top"};
    }
}
