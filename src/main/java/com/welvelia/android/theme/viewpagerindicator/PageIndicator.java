package com.welvelia.android.theme.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a {@link ViewPager}
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view the ViewPager to follow
     */
    void setViewPager(final ViewPager view);

    /**
     * Selectionne la page courante
     *
     * @param item Index (position) du nouvel élément
     */
    void setCurrentItem(final int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener Listener à déclencher
     */
    void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener);

}
