/*
 * Wraps a pager and its page indicator, inflated from one of two layouts depending on
 * iconIndicator. setAdapter binds the indicator to the pager, and after that page selection and
 * page change listening both go through the indicator.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.welvelia.android.appliscope.ui.adapter.TitledPagerAdapter;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.viewpagerindicator.PageIndicator;
import com.welvelia.android.theme.widget.SFRViewPager;

public class AppliPagerView implements ViewProvider {
	private static final String TAG = AppliPagerView.class.getSimpleName();

	private View rootView;

	//Subviews
	private final SFRViewPager viewPager;
	private final PageIndicator pageIndicator;

	public AppliPagerView(Context context, boolean iconIndicator) {
		rootView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(iconIndicator ? com.welvelia.android.appliscope.R.layout.pager_with_icon_indicator : com.welvelia.android.appliscope.R.layout.pager_with_indicator, null);

		// Subview
		viewPager = (SFRViewPager) rootView.findViewById(com.welvelia.android.appliscope.R.id.pager);
		pageIndicator = (PageIndicator) rootView.findViewById(com.welvelia.android.appliscope.R.id.page_indicator);
	}

	public void setCurrentPage(int i) {
		pageIndicator.setCurrentItem(i);
	}

	/**
	 * Registered on the indicator, not on the pager itself.
	 */
	public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageIndicator.setOnPageChangeListener(listener);
	}

	public void setAdapter(TitledPagerAdapter adapter, int i) {
		viewPager.setAdapter(adapter);

		pageIndicator.setViewPager(viewPager);
		// A negative index selects page 1, the second page: -1 gives 1, while 0 stays 0.
		pageIndicator.setCurrentItem(i<0 ? 1: i);
	}

	public void setPagingEnabled(boolean enabled) {
		viewPager.setSwipeEnabled(enabled);
	}

	@Override
	public View getView2() {
		return rootView;
	}

}
