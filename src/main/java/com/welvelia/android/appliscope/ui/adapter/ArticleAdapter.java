/*
 * Fills list rows for AppInfo entries: setItems replaces the adapter contents, and getView binds
 * each entry to a recycled or newly inflated article_item row through an ArticleViewHolder kept as
 * the row's tag. Each row shows the upper-cased name, a sponsor or deal corner badge, a
 * comma-joined category line, a separator on every row but the last, a thumbnail from
 * ThumbnailCache and a rating. Thumbnails not ready at bind time arrive later through a callback
 * that finds the target ImageView by its item-id tag, so a recycled row does not receive another
 * item's bitmap.
 */
package com.welvelia.android.appliscope.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ItemInfo;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * Adaptateur pour afficher les articles
 * 
 */
public class ArticleAdapter extends ArrayAdapter<ItemInfo> {

    /**
     * TAG de log pour cette classe
     */
    private static final String TAG = ArticleAdapter.class.getSimpleName();

    private final Context context;
    private final ThumbnailCache imageLoader;
    /**
     * Defaults to true; getView hides the category line whenever it is false.
     */
    private boolean showCategories = true;

    /**
     * One builder shared by every instance and every call to join categories without allocating
     * per row; the soft reference lets the garbage collector reclaim it, after which getView
     * creates a new one.
     */
    private static SoftReference<StringBuilder> sharedBuilder = null;

    public ArticleAdapter(final Context aContext,
            final ThumbnailCache aImageLoader) {
        super(aContext, R.layout.article_item);

        context = aContext;
        imageLoader = aImageLoader;
    }

    public final void enableCategories() {
        showCategories = true;
    }

    /**
     * Clears first so the adapter holds exactly the given apps in array order; a null array throws
     * NullPointerException when iterated.
     */
    public final void setItems(final AppInfo[] apps) {
        clear();
        for (AppInfo app : apps) {
            add(app);
        }
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int pos, final View convertView,
            final ViewGroup parent) {

        View rowView;
        ArticleViewHolder holder;

        final ItemInfo currentItem = getItem(pos);

        // With no view to recycle, a row is inflated and its child views are cached in a holder
        // stored as the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            rowView = inflater.inflate(R.layout.article_item, null);
            holder = new ArticleViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.item_name);
            holder.image = (ImageView) rowView.findViewById(R.id.item_img);
            holder.category = (TextView) rowView
                    .findViewById(R.id.item_category);
            holder.shortDesc = (TextView) rowView
                    .findViewById(R.id.item_short_desc);
            holder.rating = (RatingBar) rowView
                    .findViewById(R.id.item_rating);
            holder.dealIcon = (ImageView) rowView
                    .findViewById(R.id.item_corner_deal);
            holder.sponsorIcon = (ImageView) rowView
                    .findViewById(R.id.item_corner_sponsor);
            holder.separator = rowView
                    .findViewById(R.id.list_separateur);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ArticleViewHolder) rowView.getTag();
        }

        // Every item must be an AppInfo, as setItems adds; any other ItemInfo put in the adapter
        // fails this cast.
        final AppInfo currentApp = (AppInfo) currentItem;
        holder.title.setText(currentItem.getItemName().toUpperCase(Locale.getDefault()));

        // The badges exclude each other: a paid app shows only the sponsor corner, and otherwise
        // the deal corner shows only for an editor's choice. Each branch sets both views because a
        // recycled row may still carry the previous item's visibility.
        if (currentApp.isPaid()) {
            holder.sponsorIcon.setVisibility(View.VISIBLE);
            holder.dealIcon.setVisibility(View.GONE);
        } else {
            holder.sponsorIcon.setVisibility(View.GONE);
            if (currentApp.isEditorChoice()) {
                holder.dealIcon.setVisibility(View.VISIBLE);
            } else {
                holder.dealIcon.setVisibility(View.GONE);
            }
        }

        if (showCategories) {
            final String[] cats = currentApp.getScreenshots();
            if (cats != null) {
                StringBuilder builder = null;
                if (sharedBuilder != null) {
                    builder = sharedBuilder.get();
                }
                if (builder == null) {
                    builder = new StringBuilder();
                    sharedBuilder = new SoftReference<StringBuilder>(builder);
                } else {
                    // Resets the reused builder so text from the previous row does not leak into
                    // this one.
                    builder.setLength(0);
                }

                // The separator goes before every element but the first, e.g. {"Games","Puzzle"}
                // gives "Games, Puzzle"; an empty array yields an empty but visible line.
                for (String cat : cats) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(cat);
                }

                String text = builder.toString();

                holder.category.setText(text);
                holder.category.setVisibility(View.VISIBLE);
            } else {
                holder.category.setVisibility(View.GONE);
            }
        } else {
            holder.category.setVisibility(View.GONE);
        }
        
        // Hides the separator only on the final row: with 5 items, pos 4 makes getCount() equal
        // pos + 1.
        if(getCount()==(pos+1)){
        	holder.separator.setVisibility(View.GONE);
        }else{
        	holder.separator.setVisibility(View.VISIBLE);
        }

        String text = currentApp.getIconUrl();
        // The description line shows the string returned by getIconUrl().
        holder.shortDesc.setText(text);

        final String itemId = currentItem.getItemId();
        // The ImageView is tagged with the item id before loading so the callback can find it with
        // findViewWithTag; once the row is rebound, the tag changes and a late bitmap for the old
        // id finds no view.
        holder.image.setTag(itemId);
        final Bitmap bmp = imageLoader.loadThumbnail(
                currentItem.getItemVersion(),
                itemId, new ThumbnailCache.Callback() {

                    @Override
                    public synchronized void onBitmapLoaded(
                            final Bitmap loadedBitmap, final String itemId) {
                        if (loadedBitmap != null) {
                            final ImageView artIcon = (ImageView) parent
                                    .findViewWithTag(itemId);
                            if (artIcon != null) {
                                artIcon.setImageBitmap(loadedBitmap);
                            }
                        }
                    }
                }, 4);
        // A null return means no bitmap is ready yet, so the loading icon stays until the callback
        // delivers one.
        if (bmp == null) {
            holder.image.setImageResource(R.drawable.loading_icon);
        } else {
            holder.image.setImageBitmap(bmp);
        }

        final String rating = currentApp.getPrice();

        // The rating bar shows the value parsed from getPrice(), e.g. "3.5" gives three and a half
        // stars; a null or empty string hides the bar, and a non-numeric string makes
        // Float.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(rating)) {
            holder.rating.setRating(Float.valueOf(rating));
            holder.rating.setVisibility(View.VISIBLE);
        } else {
            holder.rating.setVisibility(View.GONE);
        }

        return rowView;
    }
}
