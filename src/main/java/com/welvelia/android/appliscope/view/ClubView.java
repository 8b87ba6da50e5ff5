/*
 * Builds a club article list from an inflated layout. It holds a ListView backed by a single
 * RssArticleAdapter, an empty-text view the list falls back to, and a footer holding a "more"
 * layout. The footer is moved out of the layout into the list so it scrolls with the rows.
 * setItems refills the same adapter while keeping the scroll position and toggles the "more"
 * layout, and clearMoreListener removes that layout's click handler.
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
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.ui.adapter.RssArticleAdapter;
import com.welvelia.android.nav.ViewProvider;

/**
 * This class represents the club list view.
 * 
 */
public class ClubView implements ViewProvider {
    private static final String TAG = ClubView.class.getSimpleName();
    private final ListView listView;
    private final TextView emptyText;
    private LinearLayout moreLayout;
    private View view;

    private final RssArticleAdapter adapter;

    public ClubView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.club_sfr, null);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.emptyText = (TextView) view.findViewById(R.id.club_empty_list);
        this.listView.setEmptyView(emptyText);
        this.moreLayout = (LinearLayout) view.findViewById(R.id.list_more_layout);
        // The footer must leave its inflated parent first, because a view cannot be added to the
        // list while it still has another parent.
        View listFooter = view.findViewById(R.id.listFooter);
        ((ViewGroup) listFooter.getParent()).removeView(listFooter);
        ViewGroup.LayoutParams params = listFooter.getLayoutParams();
        // Rows of a ListView use AbsListView.LayoutParams, so the footer's inflated width and
        // height are copied into that type.
        listFooter.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));

        /* Add the detached footer to the list */
        this.listView.addFooterView(listFooter, null, false);
        this.adapter = new RssArticleAdapter(context);
        this.listView.setAdapter(adapter);
        this.listView.setSmoothScrollbarEnabled(true);
    }

    /**
     * Remove the click listener of the "more" button.
     */
    public final void clearMoreListener() {
        this.moreLayout.setOnClickListener(null);
    }

    public final void setEmptyText(int textId) {
        this.emptyText.setText(textId);
    }

    /**
     * Replace the content of the list by the given items.
     * 
     * @param items list items.
     *        Set to null to show "Empty list" message instead.
     * @param moreItems flag indicates if there is more items.
     */
    public final void setItems(Attachment[] items, boolean moreItems) {
        if ((items != null) && (items.length != 0)) {
            // Saved before binding the adapter again and restored after the refresh, so the user
            // stays at the same place in the list instead of jumping back.
            Parcelable listState = listView.onSaveInstanceState();
            this.listView.setAdapter(adapter);
            adapter.setItems(items);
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
            // Without an adapter the list shows emptyText, set as its empty view in the
            // constructor; the "more" layout keeps whatever visibility it last had.
            this.listView.setAdapter(null);
        }
    }

    public final ListView getListView() {
        return listView;
    }

    @Override
    public final View getView2() {
        return view;
    }

    public final RssArticleAdapter getAdapter() {
        return adapter;
    }

}
