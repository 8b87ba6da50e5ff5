/*
 * Drives the list of new and trending apps reached at "/new" and "/new/welcome". The first build
 * creates an AppInfoList model, registers a listener with the application's data manager and
 * creates a PortalView. Later builds reuse currentView, that model and that cache, so the first
 * build must come before any other use of them. Pages are requested from the data manager and
 * arrive through NewAppsListener, which merges them into the model and redraws the portal on the
 * UI thread. Each build also wires item and more-button clicks and starts an AdLoader whose
 * NewScreenCallback shows or hides the banner.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welvelia.android.ads.AdManager;
import com.welvelia.android.h.banner.AdLoader;
import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppInfoList;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.ItemInfo;
import com.welvelia.android.appliscope.view.PortalView;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.AppNavigator;
import com.welvelia.android.nav.Screen.ViewMode;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.widget.Toaster;

/**
 * This class is the list of applications New & Trends
 */
public class NewScreen extends BaseScreen {

	private final static String TAG = NewScreen.class.getSimpleName();

	protected boolean active = true;

	private AppCatalog appCache;

	/** Our application model */
	private AppInfoList appsModel;

	/**
	 * Registered with the data manager only once, on the first build; it is the only path by which
	 * loaded apps reach appsModel.
	 */
	private NewAppsListener appsListener;

	private AdLoader adLoader;
	private View adView;

	public NewScreen(ActivityHost host) {
		super(host);
	}

	@Override
	public final ViewProvider buildView(String url, Bundle params) {

		activity.setTitle(application.getText(R.string.welcome_screen_item_currently));
		application.getConfig().setGroup(2);

		final PortalView portal;

		// A view already exists from an earlier build, so the model, listener and cache set up in
		// the else branch are kept rather than created again.
		if (currentView != null) {
			portal = (PortalView) currentView;
		} else {

			// Initialize model
			appCache = ((SFRAppliScopeApplication) application).getDataManager();
			appsListener = new NewAppsListener();
			appsModel = new AppInfoList();
			appCache.addListener(appsListener);

			// Initialize view
			portal = new PortalView(activity, ((SFRAppliScopeApplication) application).getCache(), application);
		}

		((SFRAppliScope) activity).setCurrentUrl(url);

		// Load apps and update the view
		if (!appsModel.isModified()) {
			// An unmodified model means nothing has been loaded yet, so page 0 is requested and
			// the loading text shows until the listener delivers results; otherwise the list
			// already held is shown at once with the empty-list text.
			appCache.loadPage(0);
			portal.setEmptyText(R.string.text_loading);
		} else {
			portal.setEmptyText(R.string.new_screen_empty_list_text);
		}
		// Shows whatever the model holds right now, possibly nothing; the listener pushes later
		// pages to the view.
		portal.setItems(appsModel.getAppInfos(), appsModel.isOrdered());

		// Click handlers are set again on every build because onHide clears them.
		portal.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {
				final ItemInfo app = portal.getAdapter().getItem(position);
				final Bundle bundle = new Bundle();

				// The whole list travels with the selected item and its position, so the item
				// screen receives the full list as well as the choice.
				bundle.putSerializable("list_app", appsModel.getAppInfos());
				bundle.putSerializable("selected_app", app);
				bundle.putInt("position", position);

				Analytics.logScreen(application, "app_clicked", app.getItemId());
				// The first row gets an extra daily-app event on top of the usual app click.
				if (position == 0) {
					Analytics.logScreen(application, "daily_app_clicked", app.getItemId());
				}
				application.navigate("/item/tab_controller", bundle);
			}
		});

		portal.setMoreClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current size of the model is the offset
				final int offset = appsModel.size();

				// The offset is the number of apps already in the model: with 20 loaded, the
				// request starts at 20 and the listener adds the new page after them.
				Analytics.logScreen(application, "more_apps_btn_clicked", Integer.toString(offset));
				appCache.loadPage(offset);
			}
		});

		// Display the ad banner
		final AdManager helper = ((SFRAppliScopeApplication) application).getHelper();
		final AppNavigator navigator = application.getNavigator();
		adView = portal.getPubView();
		// A loader is made only when none is held; onHide drops it, so the next build makes a
		// fresh one bound to the current ad view.
		if (adLoader == null) {
			adLoader = new AdLoader(activity, helper, navigator, adView);
		}
		adLoader.load("868", 2, new NewScreenCallback(this, portal));

		if (activity instanceof SearchBarController.TabScreenHost) {
			SearchBarController.setSearchVisible((SearchBarController.TabScreenHost) activity, true);
		}

		Analytics.logAction(application, "trending", null);

		return portal;
	}

	@Override
	public final void onHide(String url) {
		// already something to show
		if (currentView != null && currentView instanceof PortalView) {
			// Detaching both click listeners keeps a hidden portal from starting navigation or
			// loads; the ad loader is dropped too, so buildView creates another.
			final PortalView portal = (PortalView) currentView;
			portal.setMoreClickListener(null);
			portal.getListView().setOnItemClickListener(null);
			if (adLoader != null) {
				adLoader = null;
			}
		}
	}

	//
	// -- Following methods manage our view modes
	//

	@Override
	public final ViewMode getViewMode(String viewId) {
		// Every view id maps to INNER.
		return ViewMode.INNER;
	}

	@Override
	public final String[] getViewIds() {
		return new String[]{ "/new", "/new/welcome" };
	}

	private final class NewAppsListener extends AppListListenerAdapter {

		@Override
		public final void onAppInfosAdded(int offset, AppInfo[] infos, boolean replace) {
			appsModel.size();
			appsModel.addAppInfos(infos, offset, replace);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final PortalView portal = (PortalView) currentView;
					// currentView can be null here; the data then stays in the model and the next
					// build shows it.
					if (portal != null) {
						portal.setItems(appsModel.getAppInfos(), appsModel.isOrdered());
						portal.setEmptyText(R.string.new_screen_empty_list_text);
					}
				}
			});
		}

		@Override
		public final void onLoadFailed(int event, int status) {
			// Only event 2 leads to the toast; every other value is ignored. status goes to
			// getString, so it must be a string resource id, and the message is the error text
			// followed by that string.
			if (event == 2) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final PortalView portal = (PortalView) currentView;
						if (portal != null) {
							portal.setEmptyText(R.string.new_screen_empty_list_text);
						}
						Toaster.makeText(
								activity,
								activity.getText(R.string.error_case_news_update) + activity.getString(status),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
}
