/*
 * Wraps an inflated best-of layout with an expandable list. Each time setCategories gets a
 * non-empty array, the list receives a new SelectionExpandableAdapter. The activity given to the
 * constructor is kept for building those adapters and is cast to SFRAppliScope there, so it must
 * be of that type. getAdapter and getAdapterRef return the same field, which stays null until the
 * first non-empty call.
 */
package com.welvelia.android.appliscope.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.ui.adapter.SelectionExpandableAdapter;
import com.welvelia.android.nav.ViewProvider;

/**
 * This class represents the best-of list view.
 * 
 */
public class BestOfView implements ViewProvider {
    private static final String TAG = BestOfView.class.getSimpleName();
    private final ExpandableListView listView;
    private View view;
    private SelectionExpandableAdapter adapter;
    private ThumbnailCache imageLoader = null;
    private Activity activity = null;

    public BestOfView(final Activity act, ThumbnailCache imageLoader) {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the list is looked up once here and kept in a final field.
        this.view = inflater.inflate(R.layout.bestof, null);
        this.listView = (ExpandableListView) view.findViewById(R.id.list);
        this.imageLoader = imageLoader;
        this.activity = act;
    }

    public final ExpandableListView getListView() {
        return listView;
    }

    /**
     * Replace the content of the list by the given categories.
     * 
     * @param items list categories.
     *        Null or empty keeps the current content.
     * @param gps group to expand, or -1 for none.
     */
    public final void setCategories(ExtendedInfo[] items, int gps) {

        if ((items != null) && (items.length != 0)) {
            // Each call builds a new adapter instead of refilling the old one, so an adapter
            // obtained earlier through getAdapter no longer matches the list.
            this.adapter = new SelectionExpandableAdapter(activity, imageLoader, items);
            ((SFRAppliScope) activity).setBestOfDisplayed(true);
            this.listView.setAdapter(adapter);

            // Unless it is -1, gps must be a valid group index of the new adapter; for example gps
            // 0 opens the first category right after the list is filled.
            if (gps != -1) {
                listView.expandGroup(gps);
            }
        }
    }

    public final SelectionExpandableAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final View getView2() {
        return view;
    }

    /**
     * Clear the item click listener
     */
    public final void clearItemClickListener() {
        this.listView.setOnItemClickListener(null);
    }

    public final SelectionExpandableAdapter getAdapterRef() {
        return this.adapter;
    }

}
