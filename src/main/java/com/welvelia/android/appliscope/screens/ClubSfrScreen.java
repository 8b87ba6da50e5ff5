/*
 * Hosts the club section as a tabbed pager registered under /clubsfr and shown in inner mode.
 * buildView sets the title, shows the search bar when the activity supports it, lets the parent
 * build the pager and then picks a tab. onPageSelected records the last page in mode, so a later
 * build whose bundle holds loading_view_back reopens that tab instead of the first.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.appliscope.search.SearchBarController.TabScreenHost;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.viewpagerindicator.TabPagerView;
import com.welvelia.android.theme.viewpagerindicator.TabbedFragment;

/**
 * Club Screen.
 */
public class ClubSfrScreen extends TabbedFragment {

    private static final String logTag = ClubSfrScreen.class.getSimpleName();

    /**
     * Index of the last selected page, written only by onPageSelected and starting at 0; it lives
     * in this instance and is not written to the bundle.
     */
    private int mode;

    /**
     * Constructor
     *
     * @param host Activity host
     */
    public ClubSfrScreen(final ActivityHost host) {
        super(host);
        disableCompactLayout();
    }

    @Override
    public final ViewProvider buildView(final String url, final Bundle savedData) {
        activity.setTitle(application.getText(R.string.club_sfr_screen_title));

        if (activity instanceof TabScreenHost) {
            SearchBarController.setSearchVisible((TabScreenHost) activity, true);
        }

        final TabPagerView screen = (TabPagerView) super.buildView(url, savedData);
        // A bundle holding loading_view_back restores the remembered tab; a null bundle or any
        // other bundle opens tab 0.
        if (savedData != null && savedData.containsKey("loading_view_back")) {
            selectTab(mode);
        } else {
            selectTab(0);
        }
        application.getConfig().setGroup(7);
        return screen;
    }


    @Override
    public final void onPageSelected(final int page) {
        super.onPageSelected(page);
        mode = page;

        // Page 0 logs club_sfr_news; every other page, such as 1 or 2, logs club_sfr_update.
        if (page == 0) {
            Analytics.logAction(application, "club_sfr_news", null);
        } else {
            Analytics.logAction(application, "club_sfr_update", null);
        }
    }

    @Override
    public final void onHide(final String viewId) {
        super.onHide(viewId);
    }

    @Override
    public final Screen.ViewMode getViewMode(final String viewId) {
        return Screen.ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/clubsfr"};
    }

}
