/*
 * Turns a list of items into a tabbed pager of item screens. buildView adds one "/item" tab per
 * item, passing it under "app", which AppDetailFragment.buildView reads. It then selects the
 * stored position and titles the screen with that item's name in upper case. onPageSelected keeps
 * the title and position in step with swiping, and onHide clears the tabs so the next build starts
 * fresh.
 */
package com.welvelia.android.appliscope.screens;

import android.content.Context;
import android.os.Bundle;

import com.welvelia.android.appliscope.model.ItemInfo;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.ViewProvider;

import java.util.Locale;

public class AppPagerController extends TabScreen {

	private final static String		TAG3		= AppPagerController.class.getSimpleName();
	public Context 					context;
	private ItemInfo[] 				apps;
	private int 					position;

	public AppPagerController(ActivityHost activity) {
		super(activity);
		this.context = (Context) activity;
	}

	@Override
	public ViewProvider buildView(String url, Bundle args) {

		if (args != null && args.containsKey("list_app")) {
			this.apps = (ItemInfo[]) args.getSerializable("list_app");
		}
		if (args != null && args.containsKey("position")) {
			this.position = args.getInt("position");
		}

		if (this.apps != null) {
			// one tab per app
			for (ItemInfo app : apps) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("app", app);
				addTab(bundle, "/item", app.getItemName());
			}
		}

		ViewProvider view = super.buildView(url, args);

		selectTab(position);

		this.activity.setTitle(apps[position].getItemName().toUpperCase(Locale.getDefault()));

		return view;

	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		this.activity.setTitle(apps[position].getItemName().toUpperCase(Locale.getDefault()));

		AppDetailFragment fragment = (AppDetailFragment) tabs.get(position).view;
		// The position is remembered only when the selected tab's fragment already holds an item.
		if (fragment != null && fragment.getApp() != null) {
			this.position = position;
		}
	}

	@Override
	public void onHide(String url) {
		super.onHide(url);
		tabs.clear();
	}

	@Override
	public String[] getViewIds() {
		return new String[] { "/item/tab_controller", "/item/tab_controller/search" };
	}
}
