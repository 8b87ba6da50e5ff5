/*
 * Callbacks a banner sends when it is shown, dismissed, or hands back a link.
 */
package com.welvelia.android.h.banner;

public interface BannerListener {
    void onShown();

    void onDismissed();

    void onLinkOpened(String link);
}
