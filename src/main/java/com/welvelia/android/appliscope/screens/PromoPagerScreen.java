/*
 * Hosts the promotion tabs at "/promo" on top of TabbedFragment, which builds the TabPagerView.
 * Each build sets the promo title, shows the search bar, builds the pager, may jump to a tab named
 * in params and sets config group 3. Page changes are logged by which tab the user chose.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen.ViewMode;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.viewpagerindicator.TabPagerView;
import com.welvelia.android.theme.viewpagerindicator.TabbedFragment;

/**
 * Pager screen holding the promotion tabs.
 */
public class PromoPagerScreen extends TabbedFragment {

    private final static String TAG = PromoPagerScreen.class.getSimpleName();

    public PromoPagerScreen(ActivityHost host) {
        super(host);
        // Compact layout is turned off once, at construction, before any build.
        disableCompactLayout();
    }

    @Override
    public final ViewProvider buildView(String viewId, Bundle params) {
        ((SFRAppliScope) activity).setTitle(R.string.promo_screen_title);
        if (activity instanceof SearchBarController.TabScreenHost) {
            SearchBarController.setSearchVisible((SearchBarController.TabScreenHost) activity, true);
        }
        final TabPagerView view = (TabPagerView) super.buildView(viewId, params);
        if (params != null) {
            // Bundle.getInt returns 0 for a missing key, so params without "tp" select the first
            // tab; only negative values leave the current tab alone.
            final int selectedPage = params.getInt("tp");
            if (selectedPage >= 0) {
                selectTab(selectedPage);
            }
        }
        application.getConfig().setGroup(3);
        return view;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);

        // Position 0 logs the all-promos tab; any other position counts as the free tab.
        if (position == 0) {
            Analytics.logAction(application, "promo_all", null);
        } else {
            Analytics.logAction(application, "promo_free", null);
        }
    }

    @Override
    public final void onHide(String viewId) {
        super.onHide(viewId);
    }

    //
    // -- Following methods manage our view modes
    //

    @Override
    public final ViewMode getViewMode(String viewId) {
        // The welcome id also sets the promo title and reloads the activity content; "/promo" only
        // returns the mode.
        if (viewId.equals("/promo/welcome")) {
            activity.setTitle(application.getText(R.string.promo_screen_title));
            ((SFRAppliScope) activity).reloadContent();
        }
        return ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/promo"};
    }
}
