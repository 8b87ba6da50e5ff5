/*
 * Base for screens that show several child screens as pages of an AppliPagerView. Subclasses
 * register pages with addTab, and buildView creates the pager with a TitledPagerAdapter over the
 * tabs list, opening the page index given under "tp". The class is the pager's page-change
 * listener: it tells pages that implement PageLifecycle when they are hidden or shown. It also
 * forwards hide, configuration, activity result, pause, resume and destroy calls to each page's
 * screen, while key presses go only to the current page.
 */
package com.welvelia.android.appliscope.screens;

import android.content.res.Configuration;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.ui.adapter.TitledPagerAdapter;
import com.welvelia.android.appliscope.view.AppliPagerView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.theme.viewpagerindicator.PageLifecycle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TabScreen extends BaseScreen implements ViewPager.OnPageChangeListener {
	private static final String TAG = TabScreen.class.getSimpleName();

	/**
	 * Never changed in this class; it is passed to each new AppliPagerView.
	 */
	private boolean keepAlive = true;
	/**
	 * Gives each tab an id that counts up from 1, in the order of the addTab calls.
	 */
	private AtomicInteger tabIdGenerator = new AtomicInteger(0);
	/**
	 * Holds -1 until it is set from "tp" or by a page change. buildView reads "tp" only while it
	 * is -1, so later arguments do not move the page on a rebuild.
	 */
	private int currentTab = -1;
	
	protected TitledPagerAdapter adapter = null;
	protected ArrayList<Tab> tabs = new ArrayList<TabScreen.Tab>();

	public TabScreen(ActivityHost activity) {
		super(activity);
	}

	public static final class Tab {
		public final String title;
		public final Bundle arguments;
		public final String tag;
		public final int id;
		public final boolean selected;

		/**
		 * The child screen for this page, null until something assigns it. Each forwarding loop
		 * skips a null screen.
		 */
		public Screen view = null;

		public Tab(String title, Bundle args, String tag, int id) {
			this.title = title;
			// The arguments are copied into a new Bundle, so later puts on the caller's Bundle do
			// not reach the tab. A null args gives an empty Bundle.
			this.arguments = new Bundle();
			if (args != null) {
				this.arguments.putAll(args);
			}
			this.tag = tag;
			this.id = id;
			this.selected = false;
		}

		@Override
		public final String toString() {
			return "";
		}
	}

	public final TabScreen addTab(Bundle args, String title, String tag) {
		// Returns this so calls can chain. For example, two chained calls on a fresh screen give
		// ids 1 and 2.
		int tabId = tabIdGenerator.incrementAndGet();
		tabs.add(new Tab(title, args, tag, tabId));
		return this;
	}

	@Override
	public ViewProvider buildView(String event, Bundle args) {
		if(currentTab == -1 && args != null) {
			// getInt returns 0 when "tp" is missing, so the first page is chosen.
			currentTab = args.getInt("tp");
		}
		
		AppliPagerView view = null;
		
		if (currentView != null) {
			view = (AppliPagerView) currentView;
			view.setCurrentPage(currentTab);
		} else {
			view = new AppliPagerView(activity, keepAlive);
			// currentView is set at once, so onPageSelected can reach the pager from then on.
			currentView = view;

			view.setPageChangeListener(this);
			adapter = new TitledPagerAdapter((SFRAppliScope) activity, tabs);
			view.setAdapter(adapter, currentTab);
		}

		return view;
	}

	@Override
	public void onHide(String event) {
		if (currentView != null) {
			if(adapter != null) {
				int count = adapter.getCount();
				
				for(int i =0; i < count; i++) {
					Tab tab = adapter.getPage(i);
					
					if(tab.view != null) {
						// Each child is hidden with its tab title as the event.
						tab.view.onHide(tab.title);
					}
				}
			}
			
			((AppliPagerView)currentView).setPageChangeListener(null);
			// Dropping currentView makes the next build create a new pager and adapter. currentTab
			// is kept and becomes that pager's starting page.
			currentView = null;	
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The page that was current is told it is hidden before currentTab moves. The -1 check
		// skips this on the first selection.
		if (currentTab != -1 && adapter != null) {
			Tab tab = adapter.getPage(currentTab);

			if (tab != null && tab.view != null) {
				if (PageLifecycle.class.isAssignableFrom(tab.view.getClass())) {
					((PageLifecycle) tab.view).onPageHidden();
				}
			}
		}

		currentTab = position;

		if (adapter != null) {
			Tab tab = adapter.getPage(currentTab);
			
			if (tab != null) {
				if (tab.view != null) {
					if (PageLifecycle.class.isAssignableFrom(tab.view.getClass())) {
						((PageLifecycle) tab.view).onPageShown();
					}
				}
				
				if(currentView != null) {
					((AppliPagerView) currentView).setPagingEnabled(tab.selected);
				}
			}
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig, boolean landscape) {
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Tab tab = adapter.getPage(i);
				if (tab.view != null) {
					tab.view.onConfigurationChanged(newConfig, landscape);
				}
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;

		if (adapter != null) {
			// Only the current page sees the key. The result is false when there is no adapter or
			// that page has no screen.
			Tab tab = adapter.getPage(currentTab);

			if (tab != null && tab.view != null) {
				processed = tab.view.onKeyDown(keyCode, event);
			}
		}

		return processed;
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
		// Do nothing
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (adapter != null) {
			int count = adapter.getCount();

			for (int i = 0; i < count; i++) {
				Tab tab = adapter.getPage(i);
				if (tab.view != null) {
					tab.view.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public final void onPause() {
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Tab tab = adapter.getPage(i);
				if (tab.view != null) {
					tab.view.onPause();
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
		// Do nothing
	}

	@Override
	public final void onResume() {
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Tab tab = adapter.getPage(i);
				if (tab.view != null) {
					tab.view.onResume();
				}
			}
		}
	}
	
	public final void selectTab(int page) {
		if(currentView != null) {
			((AppliPagerView)currentView).setCurrentPage(page);
		}
	}
	
	@Override
	public final void onDestroy() {
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Tab tab = adapter.getPage(i);
				if (tab.view != null) {
					tab.view.onDestroy();
				}
			}
		}
	}
}
