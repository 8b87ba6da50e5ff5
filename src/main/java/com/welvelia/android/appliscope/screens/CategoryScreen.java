/*
 * Lists the apps of one category page by page, with a spinner to switch among the main categories.
 * buildView reuses or creates the CategoryView and loads the main categories from the database. It
 * wires clicks on an app, the more button and the spinner, replaces the AppsListener, and then
 * starts loading the category named in the arguments. The catalog reports pages through the
 * listener, which merges them into appList on the UI thread only when they belong to the
 * categoryId shown. The more button and a spinner change request further or fresh pages for that
 * same id. onHide detaches the listener, the click listeners and the action bar home button, then
 * drops the view.
 */
package com.welvelia.android.appliscope.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppInfoList;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.view.CategoryView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.actionbar.internal.widget.IcsAdapterView;
import com.welvelia.android.theme.widget.Toaster;

public class CategoryScreen extends BaseScreen {
	private static final String TAG = CategoryScreen.class.getSimpleName();

	/**
	 * The category whose apps are shown; pages for other ids are ignored. It is kept across
	 * onHide, so a "loading_view_back" build reloads it.
	 */
	private String categoryId = null;
	private AppCatalog catalog;
	private ExtendedInfo[] categories;
	/**
	 * Apps received so far for categoryId, whose size is the offset the more button requests from.
	 * It is recreated for a category taken from the arguments and cleared on a spinner change.
	 */
	private AppInfoList appList;
	private AppsListener listener;	
	
	private Context context;

	public CategoryScreen(ActivityHost activity) {
		super(activity);
		// The host is cast to Context, so context and activity refer to the same object.
		context = (Context)activity;
	}

	@Override
	public final ViewProvider buildView(String event, Bundle args) {
		CategoryView view = null;
		if (currentView != null) {
			view = (CategoryView) currentView;
			((SFRAppliScope)activity).getActionBarHelper().getActionBar().setHomeButtonEnabled(true);	
		} else {
			catalog = ((SFRAppliScopeApplication) application).getDataManager();
			view = new CategoryView(activity, ((SFRAppliScopeApplication) application).getCache());
		}
		
		((SFRAppliScope)context).setTitle(null);
		application.getConfig().setGroup(5);
		
		// Read again on every build. The spinner index and setCategories both use this array.
		categories = ((SFRAppliScopeApplication) application).getDatabase().getMainCategories();
		
		final CategoryView curView = view;
		view.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = curView.getListAdapter().getItem(position);
				// Only AppInfo rows open details, and other adapter items are ignored. The whole
				// list, the tapped app and its position go to the tab controller.
				if (item instanceof AppInfo) {
					// Simple app click
					AppInfo app = (AppInfo) item;
					Analytics.logScreen(application, "app_clicked", app.getItemId());
					((SFRAppliScopeApplication) application).getDataManager().setCurrentApp(app);
					Bundle data = new Bundle();
					data.putSerializable("list_app", appList.getAppInfos());
					data.putSerializable("selected_app", app);
					data.putInt("position", position);
					application.navigate("/item/tab_controller", data);
				}
			}
		});

		view.setMoreClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				// Requests the next page, starting at the count already held. For example, with 20
				// apps held, the offset is 20.
				catalog.loadSortedAppsFirst(categoryId, appList.size());
			}
		});

		view.getSpinner().setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(View view, int index) {
				// The index maps straight into categories. Reselecting the category already shown
				// does nothing, while a new one clears the list and loads from offset 0.
				ExtendedInfo cat = categories[index];
				if (cat != null && (categoryId == null || !categoryId.equals(cat.getItemId()))) {
					// Update categories
					Analytics.logScreen(application, "spinner_changed", cat.getItemId());
					((CategoryView) currentView).clearItems();
					categoryId = cat.getItemId();
					if (appList == null) {
						appList = new AppInfoList();
					} else {
						appList.clear();
					}
					((CategoryView) currentView).setEmptyText(R.string.text_loading);
					catalog.loadSortedAppsFirst(categoryId, 0);
				}
			}
		});

		// A new listener is added on every build; the one from an earlier build is removed first.
		if (listener != null) {
			catalog.removeListener(listener);
		}
		listener = new AppsListener();
		catalog.addListener(listener);

		// Store url for current screen
		((SFRAppliScope) activity).setCurrentUrl(event);

		// Without arguments, the listeners stay wired but no view is returned and nothing loads.
		if (args == null) {
			return null;
		}

		String id = null;
		// A return from the loading view reloads the current categoryId instead of reading one
		// from the arguments. If that id is null, nothing loads.
		if (args.containsKey("loading_view_back")) {
			id = categoryId;
		} else {
			id = args.getString("id_category");
		}

		if (id != null) {
			view.clearItems();
			view.setEmptyText(R.string.text_loading);
			this.categoryId = id;
			// loadCategory fetches the category's details, which come back through
			// onExtendedInfoChanged. loadSortedAppsFirst fetches its first page, and appList is
			// replaced before that request.
			catalog.loadCategory(id);
			appList = new AppInfoList();
			catalog.loadSortedAppsFirst(categoryId, 0);
		}

		return view;
	}

	@Override
	public final void onHide(String event) {
		if (listener != null) {
			catalog.removeListener(listener);
		}

		// Listeners on the view are cleared before currentView is dropped, so the next build
		// creates a new view.
		if (currentView != null) {
			if (currentView instanceof CategoryView) {
				CategoryView category = (CategoryView) currentView;
				category.setMoreClickListener(null);
				category.getListView().setOnItemClickListener(null);	
				((SFRAppliScope)activity).getActionBarHelper().getActionBar().setHomeButtonEnabled(false);
			}
			currentView = null;
		}
	}	

	@Override
	public final Screen.ViewMode getViewMode(String event) {
		if (event.equals("/category/welcome")) {
			((SFRAppliScope) activity).reloadContent();
		}
		return Screen.ViewMode.INNER;
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/category", "/category/welcome" };
	}

	/**
	 * Receives catalog callbacks and applies each one on the UI thread through runOnUiThread.
	 */
	private final class AppsListener extends AppListListenerAdapter {
		@Override
		public final void onCategoryLoaded(final String id, final int offset, final AppInfo[] apps, final boolean more) {
			// Results of the category shown are merged and shown on the UI thread; others (a
			// detail page's related apps) and those that come while appList is null are dropped.
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (appList != null && id.equals(categoryId)) {
						// offset places the page within appList, and more records whether further
						// pages exist.
						appList.addAppInfos(apps, offset, more);
						if(currentView != null) {
							((CategoryView) currentView).setItems(appList.getAppInfos(), appList.isOrdered());
							// An empty category replaces the loading text, as a failure does.
							if (appList.size() == 0) {
								((CategoryView) currentView).setEmptyText(R.string.cat_screen_no_apps_in_category);
							}
						}
					}
				}
			});
		}

		@Override
		public final void onLoadFailed(final int event, final int errorId) {
			// Only event 4 is handled: it shows a toast with the text of errorId.
			if (event == 4) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						Toaster.makeText(activity, activity.getText(R.string.error_case_apps_update) + activity.getString(errorId),
								Toast.LENGTH_LONG).show();

						// Only an empty list is reset, so apps already shown stay after a failed
						// page request.
						if (currentView != null && appList.size() == 0) {
							CategoryView view = (CategoryView) currentView;
							view.setItems(null, appList.isOrdered());
							view.setEmptyText(R.string.cat_screen_no_apps_in_category);
						}
					}
				});
			}
		}

		@Override
		public final void onExtendedInfoChanged(final ExtendedInfo info) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// A non-null info is logged and passed, with the main category array, to the
					// view.
					if (info != null) {
						Analytics.logAction(application, "apps_by_category", info.getItemId());
						if (currentView != null) {
							((CategoryView) currentView).setCategories(categories, info);
						}
					}
				}
			});
		}
	}
}
