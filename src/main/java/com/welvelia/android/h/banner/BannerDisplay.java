/*
 * Shows an interstitial ad in a container view, either as a web page in a WebView or as a bitmap
 * in an ImageView, with a close button and an auto-close timer. Ads arrive through onSuccess or
 * onFailure, or by campaign id through showById. onSuccess moves to the UI thread, where
 * dispatchBanner picks the display path from the ad type. showDynamic falls back to showStatic
 * when there is no WebView or the page fails to load, and showStatic hides the container and
 * reports onDismissed when it has no bitmap. The autoCloseTask field holds the timer last
 * scheduled by either path, so the close buttons can cancel it.
 */
package com.welvelia.android.h.banner;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvelia.android.ads.AdManager;
import com.welvelia.android.ads.core.repository.Ad;
import com.welvelia.android.appliscope.R;
import com.welvelia.android.compat.CompatFlags;
import com.welvelia.android.nav.AppNavigator;

public final class BannerDisplay extends BaseBanner {

    /**
     * Set to true in the constructor, so showStatic always takes its scale-fade branch.
     */
    protected final boolean animate;

    /**
     * Each of these views is null when container is null or the layout lacks the id, so the
     * display paths test them before touching them.
     */
    protected final ImageView staticBanner;
    protected final WebView dynamicBanner;
    protected final ImageButton closeButton;

    /**
     * Holds the auto-close timer last scheduled by showDynamic or showStatic. Each close button
     * removes it from the view it was posted to, so a manual close is not followed by the timer's
     * own onDismissed.
     */
    private Runnable autoCloseTask;

    public BannerDisplay(Activity activity, AdManager adManager, AppNavigator tracker, View container) {
        super(activity, adManager, tracker, container);

        this.staticBanner = container != null ? ((ImageView) container.findViewById(R.id.static_banner)) : null;
        this.dynamicBanner = container != null ? ((WebView) container.findViewById(R.id.dynamic_banner)) : null;
        if (this.dynamicBanner != null) {
            // The WebView's user agent string is passed to the ad manager once, and only when the
            // WebView exists.
            this.adManager.setUserAgent(dynamicBanner.getSettings().getUserAgentString());
        }
        this.closeButton = container != null ? ((ImageButton) container.findViewById(R.id.banner_close_btn)) : null;

        this.animate = true;

        // With fixedScale set, the portrait 320x480 reference is used even on landscape screens.
        // allowShrink lets scaleView reduce oversize views, while allowEnlarge keeps its false
        // default from the base class.
        this.allowShrink = true;
        this.fixedScale = true;
    }

    /**
     * Loads a web ad into the WebView and keeps it invisible until the loader reports it is ready.
     * Without a WebView, the bitmap is shown if there is one; otherwise the container is hidden
     * and onDismissed is reported.
     */
    private void showDynamic(final Ad ad, final BannerListener listener) {
        if (dynamicBanner != null) {

            trackDisplay(ad.getId(), true);

            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if (staticBanner != null) {
                staticBanner.setVisibility(View.GONE);
            }
            if (dynamicBanner != null) {
                dynamicBanner.setVisibility(View.INVISIBLE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.INVISIBLE);
            }
            // Closing cancels any pending auto-close timer first, so onDismissed is reported once.
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dynamicBanner.removeCallbacks(autoCloseTask);
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });
            }

            // A height of -1 leaves the height alone, so only the width may shrink, to 320
            // reference pixels times the screen ratio. For example, a 640x960 screen gives a ratio
            // of 2 and a width of 640.
            scaleView(dynamicBanner, -1);

            // Each loader callback posts its work through runOnUiThread, so the view changes run
            // on the UI thread whatever thread the loader calls from.
            final WebBannerLoader loader = new WebBannerLoader(activity, dynamicBanner, new WebBannerLoader.Callback() {

                @Override
                public void onReady() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dynamicBanner != null) {
                                dynamicBanner.setVisibility(View.VISIBLE);
                            }
                            if (closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            // The auto-close delay is in seconds: a delay of 8 posts the task 8000
                            // ms after the page is ready.
                            if (ad.isAutoClose()) {
                                autoCloseTask = new Runnable() {

                                    @Override
                                    public void run() {
                                        if (container != null) {
                                            container.setVisibility(View.GONE);
                                        }
                                        if (listener != null) {
                                            listener.onDismissed();
                                        }
                                    }
                                };
                                dynamicBanner.postDelayed(autoCloseTask, ad.getAutoCloseDelay() * 1000);
                            }
                        }
                    });
                }

                @Override
                public void onLinkRequested(final String link) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // openLink returns false only when the listener is non-null and the
                            // link starts with http and belongs to a non-extern target, so
                            // onLinkOpened is never called on a null listener.
                            if (!openLink(ad, link, listener == null)) {
                                listener.onLinkOpened(link);
                            }
                        }
                    });
                }

                @Override
                public void onFailed() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dynamicBanner != null) {
                                dynamicBanner.setVisibility(View.GONE);
                            }
                            if (closeButton != null) {
                                closeButton.setVisibility(View.GONE);
                            }
                            // showStatic itself hides the container and dismisses when the ad has
                            // no bitmap, so a failed page ends either in the static banner or in
                            // onDismissed.
                            showStatic(ad, listener);
                        }
                    });
                }
            });

            // An expanded URL takes precedence and is loaded with the default link; otherwise the
            // content URL is loaded with the plain link.
            if (ad.getExpandedUrl() != null) {
                loader.load(ad.getExpandedUrl(), true, ad.getDefaultLink());
            } else {
                loader.load(ad.getContentUrl(), false, ad.getLink());
            }
        } else {
            // Without a WebView the bitmap is the fallback, and showStatic repeats the same check.
            if (staticBanner != null && ad.getBitmap() != null) {
                showStatic(ad, listener);
            } else {
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        }

    }

    /**
     * Only the two interstitial types are displayed. The listed non-interstitial types hide the
     * container and report onDismissed, and any type not listed does nothing. onShown is reported
     * before the display path runs, so a later failure can follow it with onDismissed.
     */
    @SuppressWarnings("incomplete-switch")
    final void dispatchBanner(Ad ad, BannerListener listener) {
        switch (ad.getType()) {
            case EMPTY:
            case SIMPLE_BANNER:
            case SIMPLE_BANNER_DYN:
            case EXPANDABLE_BANNER:
            case EXPANDABLE_BANNER_DYN:
            case RETRACTABLE_BANNER:
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onDismissed();
                }
                break;
            case INTERSTITIAL_BANNER:
                if (listener != null) {
                    listener.onShown();
                }
                if (ad.isDynamic()) {
                    showDynamic(ad, listener);
                } else {
                    showStatic(ad, listener);
                }
                break;
            case INTERSTITIAL_BANNER_DYN:
                if (listener != null) {
                    listener.onShown();
                }
                // Here the dynamic path needs both an expanded URL and an API level of at least 7;
                // otherwise the bitmap path is used.
                if (ad.getExpandedUrl() != null && CompatFlags.getApiLevel() >= 7) {
                    showDynamic(ad, listener);
                } else {
                    showStatic(ad, listener);
                }
                break;
        }
    }

    /*
     * Implementation of AdCallback
     */

    @Override
    public final void onSuccess(final Object adObject, Object... callbackArgs) {
        // callbackArgs must hold at least one element, the listener or null; an empty array throws
        // before anything is posted.
        final Ad ad = (Ad) adObject;
        final BannerListener listener = (BannerListener) callbackArgs[0];

        // Dispatch runs on the UI thread, and any Throwable it raises is caught here, so no error
        // from a display path reaches the caller or the listener.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    dispatchBanner(ad, listener);
                } catch (Throwable t) {
                    // display failures are ignored
                }
            }
        });
    }

    /**
     * Hides the container first, then looks up the ad synchronously, and a missing ad goes through
     * onFailure, which dismisses. The listener is passed as the single varargs element, so
     * callbackArgs[0] is always set.
     */
    public final void showById(String campaignId, BannerListener listener) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        Ad ad = adManager.getAd(campaignId);
        if (ad != null) {
            onSuccess(ad, listener);
        } else {
            onFailure(listener);
        }
    }

    @Override
    public final void onFailure(Object... callbackArgs) {
        // As in onSuccess, callbackArgs[0] must exist.
        BannerListener listener = (BannerListener) callbackArgs[0];
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Shows the ad's bitmap for 5000 ms and then closes it. It needs both the ImageView and a
     * bitmap; otherwise it hides the container and reports onDismissed.
     */
    final void showStatic(final Ad ad, final BannerListener listener) {
        if (staticBanner != null && ad.getBitmap() != null) {
            trackDisplay(ad.getId(), false);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if (staticBanner != null) {
                staticBanner.setVisibility(View.VISIBLE);
            }
            if (dynamicBanner != null) {
                dynamicBanner.setVisibility(View.GONE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            staticBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a null link, openLink falls back to ad.getLink(). As in showDynamic,
                    // onLinkOpened runs only when the listener is non-null.
                    if (!openLink(ad, null, listener == null)) {
                        listener.onLinkOpened(ad.getLink());
                    }
                }
            });
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        staticBanner.removeCallbacks(autoCloseTask);
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });
            }

            // The target height is 460 reference pixels. On a 720x1280 screen the ratio is
            // min(720/320, 1280/480) = 2.25, so the view is shrunk to at most 720 wide and 1035
            // tall.
            scaleView(staticBanner, 460);

            if (animate) {
                // The bitmap is set just after the scale-fade-in starts, so it appears growing
                // from the centre over 1000 ms.
                staticBanner.startAnimation(new ScaleFadeAnimation(true));
                staticBanner.setImageBitmap(ad.getBitmap());
                // After 5000 ms the banner scales and fades out, and the container is hidden and
                // onDismissed sent only when that animation ends.
                autoCloseTask = new Runnable() {

                    @Override
                    public void run() {
                        Animation anim = new ScaleFadeAnimation(false);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Posting moves the hide to a later pass of the view's queue
                                // instead of running it inside the animation callback.
                                staticBanner.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (container != null) {
                                            container.setVisibility(View.GONE);
                                        }
                                        if (listener != null) {
                                            listener.onDismissed();
                                        }
                                    }
                                });
                            }
                        });
                        staticBanner.startAnimation(anim);
                    }
                };
                staticBanner.postDelayed(autoCloseTask, 5000);

            } else {
                staticBanner.setImageBitmap(ad.getBitmap());
                autoCloseTask = new Runnable() {

                    @Override
                    public void run() {
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                };
                staticBanner.postDelayed(autoCloseTask, 5000);
            }
        } else {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

}
