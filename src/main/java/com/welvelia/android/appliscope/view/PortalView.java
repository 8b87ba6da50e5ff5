/*
 * Builds the portal list from an inflated layout. It holds a ListView backed by one
 * PortalListAdapter, an empty-text view the list falls back to, and a footer holding a "more"
 * layout. The adapter is created with the thumbnail cache and the application object, and the
 * "more" layout's click handler is set through setMoreClickListener. setItems refills the adapter,
 * binds it again, restores the scroll position and toggles the "more" layout from its flag.
 * getPubView and getPubContainerView look up two more views of the layout on each call.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.ui.adapter.PortalListAdapter;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.ViewProvider;

/**
 * This class represents the portal list view.
 * 
 */
public class PortalView implements ViewProvider {
    private static final String TAG = PortalView.class.getSimpleName();
    private final ListView listView;
    private final TextView emptyText;
    private LinearLayout moreLayout;
    private final View view;

    private final PortalListAdapter adapter;

    public PortalView(final Context context, final ThumbnailCache imageLoader, final BaseApplication app) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.portal, null);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.emptyText = (TextView) view.findViewById(R.id.empty_list);
        this.listView.setEmptyView(emptyText);
        this.moreLayout = (LinearLayout) view.findViewById(R.id.list_more_layout);
        // The footer is detached from its inflated parent so addFooterView can place it inside the
        // list. Its width and height carry over in AbsListView.LayoutParams, the type list rows
        // use.
        View listFooter = view.findViewById(R.id.listFooter);
        ((ViewGroup) listFooter.getParent()).removeView(listFooter);
        ViewGroup.LayoutParams params = listFooter.getLayoutParams();
        listFooter.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));

        /* Add the detached footer to the list */
        this.listView.addFooterView(listFooter, null, false);
        this.adapter = new PortalListAdapter(context, imageLoader, app);
        this.listView.setAdapter(adapter);
        this.listView.setSmoothScrollbarEnabled(true);
    }

    public final ListView getListView() {
        return listView;
    }

    public final void setEmptyText(int textId) {
        this.emptyText.setText(textId);
    }

    /**
     * @param listener click listener of the "more" button
     */
    public final void setMoreClickListener(View.OnClickListener listener) {
        this.moreLayout.setOnClickListener(listener);
    }

    /**
     * Replace the content of the list by the given items.
     * 
     * @param items list items.
     *        Set to null to show "Empty list" message instead.
     * @param moreItems flag indicates if there is more items.
     */
    public final void setItems(AppInfo[] items, boolean moreItems) {
        if ((items != null) && (items.length != 0)) {
            Parcelable listState = listView.onSaveInstanceState();
            // Here the items go into the adapter before it is bound again, so setAdapter already
            // sees the new data; the saved state then brings back the earlier scroll position.
            this.adapter.setItems(items);
            this.listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
            if (moreItems) {
                this.moreLayout.setVisibility(View.VISIBLE);
            } else {
                this.moreLayout.setVisibility(View.GONE);
            }
        } else {
            // Without an adapter the list shows emptyText; the "more" layout keeps whatever
            // visibility it last had.
            this.listView.setAdapter(null);
        }
    }

    public final PortalListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final View getView2() {
        return view;
    }

    public final View getPubView() {
        // Looked up on every call, so it returns null if the layout holds no view with this id.
        return view.findViewById(R.id.portal_pub);
    }

    public final View getPubContainerView() {
        return view.findViewById(R.id.portal_pub_container);
    }

}
