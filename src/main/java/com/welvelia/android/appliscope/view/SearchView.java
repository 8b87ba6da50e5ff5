/*
 * Drives the search screen, which switches between a result list, one text view used for both "no
 * results" and "loading", and nothing at all. setResults fills one ArticleAdapter created in the
 * constructor and shows the "more" layout according to its flag. showLoading and hideAll only
 * change visibility and text. The "more" layout sits in a footer moved from the inflated layout
 * into the list, and its click handler is set through setMoreClickListener.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.graphics.Color;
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
import com.welvelia.android.appliscope.ui.adapter.ArticleAdapter;
import com.welvelia.android.nav.ViewProvider;

/**
 * This class represents the search view.
 * 
 */
public class SearchView implements ViewProvider {

    private static final String TAG = SearchView.class.getSimpleName();

    protected final Context context;

    private final LinearLayout resultsLayout;
    private final ListView resultList;
    private LinearLayout moreLayout;
    private final TextView emptyText;

    private ArticleAdapter adapter;

    private final View view;

    public SearchView(final Context newContext, ThumbnailCache imageLoader) {

        this.context = newContext;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.search, null);

        /* Set the default white background */
        this.view.setBackgroundColor(Color.WHITE);

        /* Retrieve all view needed */
        this.resultsLayout = (LinearLayout) view.findViewById(R.id.search_list_appli_layout);
        this.resultList = (ListView) view.findViewById(R.id.search_list);

        this.moreLayout = (LinearLayout) view.findViewById(R.id.list_more_layout);
        // Detached from its inflated parent so addFooterView can add it to the list; its width and
        // height are kept in AbsListView.LayoutParams, which list rows use.
        View listFooter = view.findViewById(R.id.listFooter);
        ((ViewGroup) listFooter.getParent()).removeView(listFooter);
        ViewGroup.LayoutParams params = listFooter.getLayoutParams();
        listFooter.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));

        /* Add the detached footer to the resultList */
        this.resultList.addFooterView(listFooter, null, false);

        // emptyText is not the list's empty view; its visibility is managed only by setResults,
        // hideAll and showLoading.
        this.emptyText = (TextView) view.findViewById(R.id.search_empty_list);

        /* Create the list adapter */
        this.adapter = new ArticleAdapter(context, imageLoader);
        resultList.setAdapter(adapter);
    }

    public final ListView getListView() {
        return resultList;
    }

    /**
     * @param listener click listener of the "more" button
     */
    public final void setMoreClickListener(View.OnClickListener listener) {
        this.moreLayout.setOnClickListener(listener);
    }

    public final void setMoreVisible(boolean visible) {
        if (visible) {
            this.moreLayout.setVisibility(View.VISIBLE);
        } else {
            this.moreLayout.setVisibility(View.GONE);
        }
    }

    public final void setResults(AppInfo[] appli, boolean moreResults) {
        // Null or empty results leave the adapter's earlier items in place and leave the "more"
        // layout unchanged; only the message is shown.
        if ((appli == null) || (appli.length == 0)) {
            // Not found
            this.resultsLayout.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyText.setText(context.getString(R.string.search_screen_empty_text));
        } else {
            // Display the resulting appli
            this.resultsLayout.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            // The same adapter is refilled and notified, so no new adapter is created and the list
            // is not bound again.
            this.adapter.setItems(appli);
            adapter.notifyDataSetChanged();

            this.setMoreVisible(moreResults);
        }
    }

    public final ArticleAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final View getView2() {
        return view;
    }

    public final void hideAll() {
        this.resultsLayout.setVisibility(View.GONE);
        this.emptyText.setVisibility(View.GONE);
    }

    public final void showLoading() {
        this.resultsLayout.setVisibility(View.GONE);
        this.emptyText.setVisibility(View.VISIBLE);
        // Reuses the no-results text view for the loading message; a later setResults replaces
        // this text or hides the view.
        this.emptyText.setText(context.getString(R.string.text_loading));
    }
}
