package com.welvelia.android.theme.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.widget.SFRViewPager;

/**
 * TabPagerView is the generic view embeded as screen view for Pager oriented screens.
 */
public final class TabPagerView implements ViewProvider
{
    private static final String emptyString = "";

    // The current view
    private View rootView;

    /**
     * Title indicator of the pages
     */
    private final PageIndicator indicator;
    /**
     * Lateral gesture manager
     */
    private final SFRViewPager pager;

    /**
     * Creates the pager view.
     *
     * @param context       the global {@link android.content.Context}
     * @param hasFirstInTab Whether the compact layout is used
     */
    public TabPagerView(final Context context, final boolean hasFirstInTab)
    {

        // Use the correct layout
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // hasFirstInTab chooses the compact layout over the regular one.
        int layoutId = (hasFirstInTab ? ThemeResources.Arrays2.tabPagerCompact : ThemeResources.Arrays2.tabPager);
        rootView = layoutInflater.inflate(layoutId, null);

        // All views are implemented in the layout, we reference them here.

        this.pager = (SFRViewPager) rootView.findViewById(ThemeResources.Layouts.pager);
        // The layout's indicator view must implement PageIndicator, or this cast fails.
        this.indicator = (PageIndicator) rootView.findViewById(ThemeResources.Layouts.indicator);
    }

    @Override
    public View getView2()
    {
        return rootView;
    }

    /**
     * Select the page by its given position.
     *
     * @param position the position of the page to select
     */
    public void selectPage(int position)
    {
        indicator.setCurrentItem(position);
    }

    /**
     * Set the listener on page changes.
     *
     * @param listener the change listener to apply on the indicator
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        indicator.setOnPageChangeListener(listener);
    }

    /**
     * Attach a {@link android.support.v4.view.PagerAdapter} to the pager.
     *
     * @param adapter     the adapter to attach
     * @param defaultPage the position of the page to select, 1 when negative
     */
    public void attachAdapter(TabbedFragment.TabPagerAdapter adapter, int defaultPage)
    {
        // The adapter must be set first, because setViewPager throws when the pager has no
        // adapter.
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // A negative page selects position 1, so an unset selection with a single tab asks for a
        // page beyond the end.
        indicator.setCurrentItem(defaultPage < 0 ? 1 : defaultPage);
    }

    /**
     * Indicates if the swipe event is allowed.
     *
     * @param enabled true or false whether swiping is allowed
     */
    public void setSwipeEnabled(boolean enabled)
    {
        pager.setSwipeEnabled(enabled);
    }
}
