/*
 * Shows promotional items as a list. Each row has a struck-through old price, the new price or a
 * free label, a category and a thumbnail loaded in the background. PromoView owns the ListView, an
 * empty-text view and a footer with a "more" layout, and refills its single PromoAdapter in
 * setItems while keeping the scroll position. PromoAdapter keeps Score items in its ArrayAdapter
 * storage and binds them to recycled rows through PromoHolder. Late thumbnails are applied to
 * whichever row still carries the item's id as its tag.
 */
package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.nav.ViewProvider;

import java.util.Locale;

/**
 * This class represents the promo list view.
 *
 */
public class PromoView implements ViewProvider {
    private static final String TAG = PromoView.class.getSimpleName();
    private final ListView listView;
    private final TextView emptyText;
    private LinearLayout moreLayout;
    private View view;

    private final PromoAdapter adapter;

    public PromoView(final Context context, final ThumbnailCache imageLoader) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.promo, null);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.emptyText = (TextView) view.findViewById(R.id.empty_list);
        this.listView.setEmptyView(emptyText);
        this.moreLayout = (LinearLayout) view.findViewById(R.id.list_more_layout);
        // The footer must leave its inflated parent before addFooterView, and its size is copied
        // into AbsListView.LayoutParams for the list.
        View listFooter = view.findViewById(R.id.listFooter);
        ((ViewGroup) listFooter.getParent()).removeView(listFooter);
        ViewGroup.LayoutParams params = listFooter.getLayoutParams();
        listFooter.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));

        /* Add the detached footer to the promo list */
        this.listView.addFooterView(listFooter, null, false);
        this.adapter = new PromoAdapter(context, imageLoader, listView);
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
     * Replace the content of the promo list by promo item.
     *
     * @param items promo items.
     *            Set to null to show "Empty promo list" message instead.
     * @param moreItems flag indicates if there is more items.
     */
    public final void setItems(Score[] items, boolean moreItems) {
        if ((items != null) && (items.length != 0)) {
            // Saved before binding the adapter again and restored after the refresh, so the list
            // does not jump back to the top.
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
            // A list with no adapter falls back to emptyText; the "more" layout is left as it was.
            this.listView.setAdapter(null);
        }
    }

    public final PromoAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final View getView2() {
        return view;
    }

    public final class PromoAdapter extends ArrayAdapter<Score> {

        /**
         * The row layout inflated in getView; the superclass also receives it, but getView builds
         * the rows itself.
         */
        int layoutId = R.layout.promo_item;
        final ThumbnailCache imageLoader;
        Context context;
        final ListView listView;

        public PromoAdapter(final Context ctx, ThumbnailCache imageLoader, ListView listView) {
            super(ctx, R.layout.promo_item);
            this.context = ctx;
            this.imageLoader = imageLoader;
            this.listView = listView;
        }

        public final void setItems(Score[] items) {
            // ArrayAdapter notifies on each clear and add by default, and PromoView also calls
            // notifyDataSetChanged afterwards. items must not be null; PromoView only passes a
            // non-empty array.
            this.clear();
            for (Score item : items) {
                this.add(item);
            }
        }

        /**
         * {@inheritDoc}
         *
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public final View getView(int position, View convertView, final ViewGroup parent) {
            Score item = this.getItem(position);
            PromoHolder holder;

            /* Manage the view holder constructor (think about fast scroll) */
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the child views are looked up once and kept in
                // PromoHolder, so recycled rows skip findViewById.
                convertView = vi.inflate(layoutId, null);
                holder = new PromoHolder();
                holder.name = (TextView) convertView.findViewById(R.id.promo_item_name);
                holder.image = (ImageView) convertView.findViewById(R.id.promo_item_img);
                holder.oldPrice = (TextView) convertView.findViewById(R.id.promo_item_old_price);
                holder.newPrice = (TextView) convertView.findViewById(R.id.promo_item_new_price);
                holder.category = (TextView) convertView.findViewById(R.id.promo_item_category);
                convertView.setTag(holder);
            } else {
                // Get the holder and sets it back to its view
                holder = (PromoHolder) convertView.getTag();
            }

            /* Set the appli name */
            holder.name.setText(item.getItemName().toUpperCase(Locale.getDefault()));

            // The callback finds the image by matching its key against this tag. When the row is
            // recycled for another item the tag changes, so a late bitmap for the old item finds
            // no view.
            holder.image.setTag(item.getItemId());
            /* Load and display thumbnail */
            Bitmap bitmap = imageLoader.loadThumbnail(item.getItemVersion(), item.getItemId(), new ThumbnailCache.Callback() {
                @Override
                public final synchronized void onBitmapLoaded(final Bitmap bitmap, final String key) {
                    if (bitmap != null) {
                        // Searched from parent, the list, rather than from this row, because the
                        // row may by then show another item.
                        ImageView image = (ImageView) parent.findViewWithTag(key);
                        if (image != null) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                }
            }, 3);
            // Without a bitmap at once, the row shows loading_icon until the callback replaces it.
            if (bitmap == null) {
                holder.image.setImageResource(R.drawable.loading_icon);
            } else {
                holder.image.setImageBitmap(bitmap);
            }

            /* Set the display price */
            holder.oldPrice.setText(item.getOldPriceText() + context.getResources().getString(R.string.euro_field));
            // OR-ing in the strike-through flag keeps the other paint flags and changes nothing on
            // a recycled row that already has it.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Exact comparison: only a price of exactly 0.0 shows the free label; 0.99, for
            // example, shows its price text followed by the euro_field string.
            if (item.getPrice() == 0.0) {
                holder.newPrice.setText(context.getResources().getString(R.string.free_app));
            } else {
                holder.newPrice.setText(item.getPriceText() + context.getResources().getString(R.string.euro_field));
            }
            holder.category.setText(item.getCategory());

            return convertView;
        }
    }

    private static final class PromoHolder {
        ImageView image;
        TextView name;
        TextView oldPrice;
        TextView newPrice;
        TextView category;
    }
}
