/*
 * Shows the catalog's categories in a grid and opens a category's app list when one is tapped.
 * buildView reuses or creates the CategoryGridView and shows the categories already held. It then
 * swaps in a fresh CategoriesListener and asks the catalog to load categories. The listener stores
 * each new array in the shared categories field and pushes it to the view on the UI thread; a
 * failed load for event 3 shows a toast and a no-category text instead. onHide detaches the
 * listener and drops the view, so the next build creates a new grid.
 */
package com.welvelia.android.appliscope.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.appliscope.search.SearchBarController.TabScreenHost;
import com.welvelia.android.appliscope.view.CategoryGridView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.widget.Toaster;

public class CategoryGridScreen extends BaseScreen {
	private static final String TAG = CategoryGridScreen.class.getSimpleName();

	/**
	 * Set only when a view is created. onHide and the listener swap use it, so buildView must have
	 * run at least once before them.
	 */
	private AppCatalog catalog;
	/**
	 * Last array delivered by the listener, null until the first delivery. It is kept across
	 * onHide, so a rebuilt grid shows it before the new load returns.
	 */
	private ExtendedInfo[] categories;
	private CategoriesListener listener;

	public CategoryGridScreen(ActivityHost activity) {
		super(activity);
	}

	@Override
	public final ViewProvider buildView(String event, Bundle args) {
		activity.setTitle(application.getText(R.string.welcome_screen_item_category));
		CategoryGridView view = null;

		if (currentView != null) {
			view = (CategoryGridView) currentView;

		} else {
			catalog = ((SFRAppliScopeApplication) application).getDataManager();
			view = new CategoryGridView(application, ((SFRAppliScopeApplication) application).getCache());
		}

		Analytics.logAction(application, "categories", null);
		application.getConfig().setGroup(5);

		((SFRAppliScope) activity).setCurrentUrl(event);

		view.setCategories(categories);
		// The loading text stays as the empty text until the listener supplies categories or a
		// failure message.
		view.setEmptyText(R.string.text_loading);

		// The listener is added before loadCategories, so callbacks from that load reach it. A new
		// one replaces the previous one on every build.
		if (listener != null) {
			catalog.removeListener(listener);
		}
		listener = new CategoriesListener();
		catalog.addListener(listener);
		catalog.loadCategories();

		view.setOnItemClickListener(onCategoryClick);

		// Display search widget
		if (activity instanceof TabScreenHost) {
			SearchBarController.setSearchVisible((TabScreenHost) activity, true);
		}

		return view;
	}

	/**
	 * Puts the tapped category's id under "id_category", the key CategoryScreen reads, and
	 * navigates to "/category/welcome".
	 */
	AdapterView.OnItemClickListener onCategoryClick = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle data = new Bundle();
			ExtendedInfo category = ((CategoryGridView) currentView).getAdapter().getItem(position);
			data.putString("id_category", category.getItemId());
			data.putBoolean("BZS.SA", true);

			Analytics.logScreen(application, "category_clicked", category.getItemId());
			application.navigate("/category/welcome", data);
		}
	};

	@Override
	public final void onHide(String event) {
		if (listener != null) {
			catalog.removeListener(listener);
		}

		// Clearing currentView makes the next buildView build a new grid, and it makes pending
		// listener posts skip the view update.
		if (currentView != null) {
			currentView = null;
		}
	}

	@Override
	public final Screen.ViewMode getViewMode(String event) {
		// The welcome event also asks the activity to reload its content on every query of the
		// mode.
		if (event.equals("/category/grid/welcome")) {
			((SFRAppliScope) activity).reloadContent();
		}
		return Screen.ViewMode.INNER;
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/category/grid", "/category/grid/welcome" };
	}

	private final class CategoriesListener extends AppListListenerAdapter {
		/**
		 * Bound to the thread that builds the listener, which is buildView's. Failures are posted
		 * through it, while category changes use runOnUiThread.
		 */
		Handler handler = new Handler();

		@Override
		public final void onLoadFailed(final int event, final int errorId) {
			// Only event 3 is handled. The toast text is the generic update error followed by the
			// string for errorId.
			if (event == 3) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						if (currentView != null) {
							Toaster.makeText(activity, activity.getText(R.string.error_case_apps_update) + activity.getString(errorId),
									Toast.LENGTH_LONG).show();
							((CategoryGridView) currentView).setEmptyText(R.string.cat_screen_no_category_found);
						}
					}
				});
			}
		}

		@Override
		public final void onExtendedInfosChanged(ExtendedInfo[] infos) {
			// The field is written on the callback's thread and read inside the runnable, so the
			// view gets the latest array even if another delivery came in between.
			categories = infos;
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (currentView != null) {
						((CategoryGridView) currentView).setCategories(categories);
					}
				}
			});
		}
	}
}
