/*
 * Shared base for banner displays: it holds the activity, ad manager, tracker and container, and
 * leaves the AdCallback methods to subclasses. scaleView resizes a view against a 320x480
 * reference scaled to the screen, caching the screen size in fields on first use. trackDisplay and
 * openLink report display and click events to the tracker, and openLink also starts the dial or
 * view intent. The nested animation sets provide 1000 ms slide and scale-fade effects.
 */
package com.welvelia.android.h.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import com.welvelia.android.ads.AdManager;
import com.welvelia.android.ads.core.callback.AdCallback;
import com.welvelia.android.ads.core.repository.Ad;
import com.welvelia.android.nav.AppNavigator;

abstract class BaseBanner implements AdCallback {

    /**
     * These flags control scaleView: allowShrink reduces oversize views, allowEnlarge grows
     * undersize ones, and fixedScale keeps the portrait reference on landscape screens.
     */
    protected boolean allowEnlarge = false;
    protected boolean allowShrink = true;
    protected boolean fixedScale = false;

    /**
     * A value of 0 means the size has not been read yet. scaleView fills these fields from the
     * display metrics on its first call and reuses them afterwards.
     */
    protected int screenWidth = 0;
    protected int screenHeight = 0;

    protected final Activity activity;
    protected final AdManager adManager;
    protected final AppNavigator tracker;
    protected final View container;
    protected final View placeholder;

    public BaseBanner(Activity activity, AdManager adManager, AppNavigator tracker, View container) {
        this.activity = activity;
        this.adManager = adManager;
        this.tracker = tracker;
        this.container = container;
        this.placeholder = null;
    }

    /**
     * Computes ratio = min(screenWidth/refWidth, screenHeight/refHeight). The width target is
     * always 320*ratio and the height target is definedHeight*ratio, both rounded up. For example,
     * without fixedScale on an 800x480 screen the reference is 480x320, the ratio is min(1.67,
     * 1.5) = 1.5, the width is 480 and the scale is 150. A non-positive definedHeight leaves the
     * height untouched.
     */
    protected final void scaleView(View view, int definedHeight) {
        int refHeight = 480;
        int refWidth = 320;
        // MATCH_PARENT and WRAP_CONTENT are negative, so the w > 0 and h > 0 tests below skip
        // views without a fixed size.
        int w = view.getLayoutParams().width;
        int h = view.getLayoutParams().height;
        ScaledSize scaledSize;

        final Context context = activity;

        if (screenWidth <= 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        final int sw = screenWidth;

        if (screenHeight <= 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        final int sh = screenHeight;

        // unless the scale is fixed, landscape screens use a 480x320 reference instead of 320x480
        if (!fixedScale && sw >= sh) {
            refWidth = 480;
            refHeight = 320;
        }

        float ratio = (float) sw / refWidth;
        final float ratioY = (float) sh / refHeight;
        if (!(ratio < ratioY)) {
            ratio = ratioY;
        }

        final int s;
        final int nw;
        final int nh;
        scaledSize = new ScaledSize(
                (int) Math.ceil(320.0f * ratio),
                definedHeight > 0 ? (int) Math.ceil(definedHeight * ratio) : definedHeight,
                (int) Math.ceil(ratio * 100.0f)
        );
        s = scaledSize.scale;
        nw = scaledSize.width;
        nh = scaledSize.height;

        boolean isScaled = false;

        // Only an existing positive size is changed, and only in a direction the flags allow.
        if ((allowShrink && w > 0 && nw > 0 && w > nw) || (allowEnlarge && w > 0 && nw > 0 && w < nw)) {
            view.getLayoutParams().width = nw;
            isScaled = true;
        }
        if ((allowShrink && definedHeight > 0 && h > 0 && nh > 0 && h > nh) || (allowEnlarge && definedHeight > 0 && h > 0 && nh > 0 && h < nh)) {
            view.getLayoutParams().height = nh;
            isScaled = true;
        }

        // The WebView zoom is set in percent (a ratio of 1.5 gives 150), and only when a dimension
        // actually changed.
        if (isScaled && view instanceof WebView) {
            ((WebView)view).setInitialScale(s);
        }
    }

    protected final void trackDisplay(String elementId, boolean dyn) {
        if (tracker != null) {
            tracker.recordElement("display_pub", dyn ? "dynamic" : "static", elementId);
        }
    }

    /**
     * Returns false only for an http link on a non-extern target when internal handling is not
     * allowed, leaving that link to the caller. A link missing both here and in the ad returns
     * true without doing anything. tel: links open the dialer and other links get ACTION_VIEW; the
     * intent URI is the lowercased link, and a missing handler activity is ignored.
     */
    public boolean openLink(Ad ad, String link, boolean allowInternalHandling) {
        boolean handled = true;

        if (link == null) {
            link = ad.getLink();
        }
        if (link != null) {
            // The click is reported whenever a link exists, before any intent is tried.
            if (tracker != null) {
                tracker.reportUserAction("clic_pub", ad.getId());
            }
            if (link.toLowerCase().startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(link.toLowerCase()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            } else if (allowInternalHandling || "extern".equalsIgnoreCase(ad.getTarget()) || !link.toLowerCase().startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link.toLowerCase()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                }
            } else {
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Slides the view vertically from the start to the end Y offset over 1000 ms; fillAfter is
     * false, so the view returns to its layout position when done.
     */
    protected final class SlideAnimation extends AnimationSet {

        public SlideAnimation(float start, float end) {
            super(true);

            setInterpolator(new AccelerateDecelerateInterpolator());

            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, start, end);
            anim.setFillAfter(false);
            anim.setFillEnabled(true);
            anim.setDuration(1000);
            addAnimation(anim);

        }
    }

    /**
     * Scales to or from zero about the view's centre together with a matching alpha fade, both
     * over 1000 ms with one shared interpolator.
     */
    protected final class ScaleFadeAnimation extends AnimationSet {

        public ScaleFadeAnimation(boolean in) {
            super(true);

            setInterpolator(new AccelerateDecelerateInterpolator());

            Animation anim;
            if (in) {
                anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            anim.setDuration(1000);
            addAnimation(anim);

            if (in) {
                anim = new AlphaAnimation(0.0f, 1.0f);
            } else {
                anim = new AlphaAnimation(1.0f, 0.0f);
            }
            anim.setDuration(1000);
            addAnimation(anim);
        }
    }

    /**
     * Result holder for scaleView. height keeps the given non-positive value when no height was
     * requested, and scale is the ratio as a percentage.
     */
    public static final class ScaledSize {

        public int width;
        public int height;
        public int scale;

        public ScaledSize(int width, int height, int scale) {
            this.width = width;
            this.height = height;
            this.scale = scale;
        }
    }
}
