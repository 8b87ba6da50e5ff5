/*
 * Relays banner events from NewScreen's AdLoader to the portal it was created with: showing makes
 * the ad container visible, dismissal hides it with GONE so it takes no space, and an opened link
 * is logged as an ad click and handed to the application's openUri.
 */
package com.welvelia.android.appliscope.screens;

import android.view.View;

import com.welvelia.android.h.banner.BannerListener;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.view.PortalView;
import com.welvelia.android.nav.tracking.Analytics;

/**
 * Shows or hides the ad container of the portal and opens clicked ad links.
 */
final class NewScreenCallback implements BannerListener {
    private final PortalView portal;
    final NewScreen screen;

    NewScreenCallback(NewScreen screen, PortalView portal) {
        this.screen = screen;
        this.portal = portal;
    }

    @Override
    public void onShown() {
        portal.getPubContainerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onLinkOpened(String url) {
        Analytics.logScreen(screen.application, "pub_clicked", "context_portal");
        ((SFRAppliScopeApplication) screen.application).openUri(url);
    }

    @Override
    public void onDismissed() {
        portal.getPubContainerView().setVisibility(View.GONE);
    }
}
