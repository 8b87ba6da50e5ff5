/*
 * Shows Attachment entries as rss_article rows. setItems replaces the contents in array order, and
 * getView recycles rows through an RssArticleViewHolder tag. It fills each row with the
 * upper-cased title, a date formatted by RelativeTimeFormatter.format2 and the description, using
 * a placeholder string when the description is empty.
 */
package com.welvelia.android.appliscope.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.util.RelativeTimeFormatter;

import java.util.Locale;

/**
 * Classe RssArticleAdapter
 */
public class RssArticleAdapter extends ArrayAdapter<Attachment> {

    /**
     * TAG de log pour cette classe
     */
    private static final String TAG = RssArticleAdapter.class.getSimpleName();

    /** contexte utilisé pour l'inflate view */
    private final Context context;

    /**
     * Constructeur
     * 
     * @param aContext
     */
    public RssArticleAdapter(final Context aContext) {
        super(aContext, R.layout.rss_article);
        this.context = aContext;
    }

    /**
     * Clears before adding so the adapter holds exactly the given array; a null array throws
     * NullPointerException on iteration.
     */
    public final void setItems(final Attachment[] apps) {
        clear();
        for (Attachment app : apps) {
            add(app);
        }
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int pos, final View convertView, ViewGroup parent) {

        View rowView;
        RssArticleViewHolder holder;

        final Attachment item = getItem(pos);

        // Child views are inflated and cached only when nothing can be recycled; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.rss_article, null);
            holder = new RssArticleViewHolder();
            holder.title = (TextView) rowView.findViewById(R.id.rss_article_name);
            holder.date = (TextView) rowView.findViewById(R.id.rss_article_date);
            holder.shortDesc = (TextView) rowView.findViewById(R.id.rss_article_short_desc);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (RssArticleViewHolder) rowView.getTag();
        }

        // Upper-casing uses the device's default locale; a null title throws here.
        holder.title.setText(item.getTitle().toUpperCase(Locale.getDefault()));
        // The formatter is obtained per row through getInstance with this adapter's context and is
        // given the item's raw date.
        holder.date.setText(RelativeTimeFormatter.getInstance(context).format2(item.getDate()));
        String body = item.getDescription();
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the
        // rss_empty_body resource text.
        if (TextUtils.isEmpty(body)) {
            holder.shortDesc.setText(R.string.rss_empty_body);
        } else {
            holder.shortDesc.setText(body);
        }

        return rowView;
    }
}
