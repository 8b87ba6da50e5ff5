/*
 * Shows a grid of categories, with a text view that takes the grid's place when there is nothing
 * to show. The grid is backed by one CategoryGridAdapter, created in the constructor and reused
 * for every update. setCategories switches visibility between the grid and the text, fills the
 * adapter and tries to keep the grid's scroll state across updates. setEmptyText picks the message
 * and setOnItemClickListener forwards item clicks from the grid.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.ui.adapter.CategoryGridAdapter;
import com.welvelia.android.nav.ViewProvider;

/**
 * This class represents the category grid view.
 *
 */
public class CategoryGridView implements ViewProvider {
    private final static String TAG = CategoryGridView.class
            .getSimpleName();
    private Context context;
    private final GridView gridView;
    private final TextView emptyText;
    private CategoryGridAdapter adapter;
    private final View view;

    public CategoryGridView(Context ctx, ThumbnailCache imageLoader) {
        this.context = ctx;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.category_grid_view, null);
        this.gridView = (GridView) view.findViewById(R.id.category_grid);
        this.emptyText = (TextView) view
                .findViewById(R.id.category_grid_empty_list);
        this.adapter = new CategoryGridAdapter(context, imageLoader);
    }

    public final CategoryGridAdapter getAdapter() {
        return adapter;
    }

    public final void setEmptyText(int textId) {
        this.emptyText.setText(textId);
    }

    /**
     * Set the item click listener
     *
     * @param listener listener to set
     */
    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.gridView.setOnItemClickListener(listener);
    }
    
    /**
     * Replace the content of the grid by the given categories.
     *
     * @param items categories. Set to null to show "Empty list" message instead.
     */
    public final void setCategories(ExtendedInfo[] items) {
        Parcelable listState = null;
        // Null or empty input only swaps the visibility; the adapter keeps its earlier items, so
        // showing the grid again needs a new non-empty array.
        if ((items == null) || (items.length == 0)) {
            this.gridView.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.gridView.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            // The grid state is captured before the adapter content changes so the scroll position
            // can be put back after the refresh.
            listState = gridView.onSaveInstanceState();
            this.adapter.setItems(items);

            // If the adapter still reports empty after setItems, fast scroll is turned off, the
            // adapter is bound directly and the saved state is dropped so nothing is restored onto
            // an empty grid.
            if (adapter.isEmpty()) {

                this.gridView.setFastScrollEnabled(false);
                this.gridView.setAdapter(adapter);
                listState = null;

            } else adapter.notifyDataSetChanged();

            if (listState != null) {
                gridView.onRestoreInstanceState(listState);
            }
        }
        // Runs on both branches, so the grid is bound to the same adapter again even when only the
        // empty text is visible.
        this.gridView.setAdapter(adapter);
    }

    @Override
    public final  View getView2() {
        return view;
    }

}
