package com.welvelia.android.h.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.welvelia.android.ads.AdManager;
import com.welvelia.android.ads.core.repository.Ad;
import com.welvelia.android.nav.AppNavigator;

/**
 * Shows inline banners, the ones BannerDisplay leaves aside, as the image of the ad view it is
 * given. The listener hears onShown when an image is shown and onDismissed otherwise.
 */
public final class AdLoader extends BaseBanner {

    public AdLoader(Activity activity, AdManager adManager, AppNavigator tracker, View adView) {
        super(activity, adManager, tracker, adView);
    }

    /**
     * Fetches the ad of the spot; group is handed on to the ad manager's task.
     */
    public final void load(String spot, int group, BannerListener listener) {
        adManager.fetchAd(spot, group, this, listener);
    }

    @Override
    public final void onSuccess(final Object adObject, final Object... callbackArgs) {
        final Ad ad = (Ad) adObject;
        final BannerListener listener = (BannerListener) callbackArgs[0];
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final boolean inline = ad.getType() == Ad.Type.SIMPLE_BANNER || ad.getType() == Ad.Type.SIMPLE_BANNER_DYN
                        || ad.getType() == Ad.Type.EXPANDABLE_BANNER || ad.getType() == Ad.Type.EXPANDABLE_BANNER_DYN
                        || ad.getType() == Ad.Type.RETRACTABLE_BANNER;
                if (inline && ad.getBitmap() != null && container instanceof ImageView) {
                    trackDisplay(ad.getId(), false);
                    ((ImageView) container).setImageBitmap(ad.getBitmap());
                    container.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!openLink(ad, null, listener == null)) {
                                listener.onLinkOpened(ad.getLink());
                            }
                        }
                    });
                    if (listener != null) {
                        listener.onShown();
                    }
                } else if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }

    @Override
    public final void onFailure(final Object... callbackArgs) {
        final BannerListener listener = (BannerListener) callbackArgs[0];
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onDismissed();
                }
            });
        }
    }
}
