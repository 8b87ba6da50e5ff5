package com.welvelia.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Frame that swaps its pages with a slide chosen by the transition type: 0 none, 1 forward (the
 * new page comes in from the right), 2 back (it comes in from the left).
 */
public class SFRViewAnimator extends ViewAnimator {

    private static final long DURATION = 250;

    private int transitionType = 0;

    public SFRViewAnimator(Context context) {
        super(context);
    }

    public SFRViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionType(int type) {
        transitionType = type;
    }

    /**
     * Shows the child at index with the animations of the current transition type.
     */
    public void showChild(int index) {
        switch (transitionType) {
            case 1:
                setInAnimation(slide(1f, 0f));
                setOutAnimation(slide(0f, -1f));
                break;
            case 2:
                setInAnimation(slide(-1f, 0f));
                setOutAnimation(slide(0f, 1f));
                break;
            default:
                setInAnimation(null);
                setOutAnimation(null);
                break;
        }
        setDisplayedChild(index);
    }

    /**
     * Slides the whole frame in from the bottom.
     */
    public Animation getShowAnimation() {
        return vertical(1f, 0f);
    }

    /**
     * Slides the whole frame out to the bottom; it is gone once the slide ends.
     */
    public Animation getHideAnimation() {
        Animation a = vertical(0f, 1f);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        return a;
    }

    private static Animation slide(float fromX, float toX) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        a.setDuration(DURATION);
        return a;
    }

    private static Animation vertical(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(DURATION);
        return a;
    }
}
