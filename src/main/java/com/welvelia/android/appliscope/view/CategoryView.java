/*
 * Shows the list of apps for one category, with a load-more footer and an empty message, and puts
 * a category spinner in the action bar. The caller fills the spinner with setCategories, which
 * also selects the current category by name, and fills or clears the list with setItems and
 * clearItems. setItems keeps the scroll position across reloads. The context must be the
 * SFRAppliScope activity, whose action bar helper hosts the spinner.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.ui.adapter.ArticleAdapter;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.theme.actionbar.ActionBarHelper;
import com.welvelia.android.theme.actionbar.app.ActionBar;
import com.welvelia.android.theme.actionbar.internal.widget.IcsSpinner;

public class CategoryView implements ViewProvider {
	private static final String TAG = CategoryView.class.getSimpleName();

	private final Context context;

	private final View rootView;
	private ArticleAdapter listAdapter;
	private final LinearLayout listContainer;
	private final ListView listView;
	private LinearLayout moreLayout;
	private final TextView emptyView;
	private ArrayAdapter<CharSequence> categoryAdapter;
	private final IcsSpinner navigationSpinner;
	private final View spinnerView;
	private final ActionBarHelper actionBarHelper;

	public CategoryView(Context context, ThumbnailCache imageCache) {
		rootView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.category, null);
		listContainer = (LinearLayout) rootView.findViewById(R.id.category_list_appli_layout);
		listView = (ListView) rootView.findViewById(R.id.category_list_appli);
		moreLayout = (LinearLayout) rootView.findViewById(R.id.list_more_layout);
		moreLayout.setVisibility(View.GONE);

		// Move the footer from the layout into the list as a non-selectable footer view
		View listFooter = rootView.findViewById(R.id.listFooter);
		((ViewGroup) listFooter.getParent()).removeView(listFooter);
		// ListView expects AbsListView.LayoutParams on its children, so the width and height are
		// copied into that type.
		ViewGroup.LayoutParams lp = listFooter.getLayoutParams();
		listFooter.setLayoutParams(new AbsListView.LayoutParams(lp.width, lp.height));
		// Added before setAdapter, which older ListView versions require when adding footers.
		listView.addFooterView(listFooter, null, false);

		emptyView = (TextView) rootView.findViewById(R.id.category_empty_list);

		listAdapter = new ArticleAdapter(context, imageCache);
		listAdapter.clear();
		listView.setAdapter(listAdapter);
		
		this.context = context;
		// This cast throws ClassCastException unless the context is the SFRAppliScope activity.
		actionBarHelper = ((SFRAppliScope)this.context).getActionBarHelper();
		spinnerView = LayoutInflater.from(this.context).inflate(R.layout.category_menu_ics_spinner, null);
		navigationSpinner = (IcsSpinner) spinnerView.findViewById(R.id.category_navigation_spinner);
	}

	/**
	 * Selects each position whose label equals the category's name, so with duplicate names the
	 * last match wins; with no match the spinner keeps its current selection.
	 */
	private void selectCategory(ExtendedInfo currentCategory) {
		for (int i=0; i<categoryAdapter.getCount(); i++) {
			if (((String) categoryAdapter.getItem(i)).equals(currentCategory.getItemName())) {
				navigationSpinner.setSelection(i);
			}
		}
	}

	public ListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setEmptyText(int text) {
		emptyView.setText(text);
	}

	public void setMoreClickListener(OnClickListener listener) {
		moreLayout.setOnClickListener(listener);
	}

	/**
	 * Re-setting the adapter resets the scroll, so the list state is saved first and restored
	 * afterwards. A null or empty array detaches the adapter and shows the empty text instead;
	 * canLoadMore only shows or hides the load-more row.
	 */
	public void setItems(AppInfo[] apps, boolean canLoadMore) {
		if (apps != null && apps.length != 0) {
			listContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if (canLoadMore) {
				moreLayout.setVisibility(View.VISIBLE);
			} else {
				moreLayout.setVisibility(View.GONE);
			}

			Parcelable listState = listView.onSaveInstanceState();
			listAdapter.setItems(apps);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			if (listState != null) {
				listView.onRestoreInstanceState(listState);
			}
		} else {
			listView.setAdapter(null);
			listContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the list, builds a new adapter of category names on every call, and installs the
	 * spinner as the action bar's custom view; categories must be non-null.
	 */
	public void setCategories(ExtendedInfo[] categories, ExtendedInfo currentCategory) {
		listAdapter.clear();

		categoryAdapter =
				new ArrayAdapter<CharSequence>(context, R.layout.appliscope_actionbar_top_spinner_item);

		for (ExtendedInfo category : categories) {
			categoryAdapter.add(category.getItemName());
		}
		categoryAdapter.setDropDownViewResource(R.layout.appliscope_spinner_dropdown);
		
		navigationSpinner.setAdapter(categoryAdapter);
        
        ActionBar.LayoutParams titleSpinnerLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,3);
		actionBarHelper.getActionBar().setCustomView(spinnerView, titleSpinnerLayoutParams);
		actionBarHelper.getActionBar().setDisplayShowCustomEnabled(true);

		selectCategory(currentCategory);
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public View getView2() {
		return rootView;
	}

	public IcsSpinner getSpinner() {
		return navigationSpinner;
	}

	/**
	 * Empties the list and hides the load-more row, but leaves the empty text's visibility
	 * unchanged.
	 */
	public void clearItems() {
		listAdapter.clear();
		moreLayout.setVisibility(View.GONE);
	}
}
