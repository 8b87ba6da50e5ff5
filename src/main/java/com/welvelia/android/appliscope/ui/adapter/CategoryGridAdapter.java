/*
 * Backs a grid of ExtendedInfo entries, one cell per entry, each showing the entry's upper-cased
 * name on a coloured background, its rank and an icon. setItems replaces the whole content of the
 * adapter. getView builds a cell once, then reuses it through a holder kept in the view's tag. The
 * icon comes from ThumbnailCache: a cached bitmap is shown at once, otherwise a loading
 * placeholder stays until the cache's callback finds the ImageView tagged with the entry's id
 * inside the parent grid.
 */
package com.welvelia.android.appliscope.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.ExtendedInfo;

import java.util.Locale;

/**
 * Adaptateur de la grille des catégories
 */
public class CategoryGridAdapter extends ArrayAdapter< ExtendedInfo >
{

    /** Tag de trace */
    private static final String TAG = CategoryGridAdapter.class.getSimpleName();

    /** Contexte applicatif */
    private final Context context;

    /** Cache d'icones */
    private final ThumbnailCache imageLoader;

    /**
     * Constructeur
     * 
     * @param context
     *            contexte applicatif
     * @param imageLoader
     *            Cache local des icones
     */
    public CategoryGridAdapter( final Context context, final ThumbnailCache imageLoader )
    {
        // The layout id given to the superclass is not used to build cells, because getView is
        // overridden and inflates category_grid_layout itself.
        super( context, R.layout.category_grid_layout );
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * @param items
     *            nouveau modèle de données
     */
    public final void setItems( final ExtendedInfo[] items )
    {
        // The adapter is emptied first, so the new array replaces the old content rather than
        // being appended to it; items must not be null, because a for-each loop over null throws a
        // NullPointerException.
        clear();
        for ( ExtendedInfo item : items )
        {
            add( item );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent )
    {
        ExtendedInfo item = getItem( position );

        // pour ne pas recréer la vue lorsqu'elle est disponible dans le cache. On stocke, ou on récupère, un holder qui contient
        // les vues à récupérer via findviewbyid.
        ListCellViewHolder holder = null;
        View v = convertView;
        // A null convertView means there is no recycled cell, so the layout is inflated and its
        // four views are looked up only this one time.
        if ( v == null )
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            v = vi.inflate( R.layout.category_grid_layout, null );

            holder = new ListCellViewHolder();

            holder.root = (RelativeLayout)v.findViewById( R.id.category_item_background );
            holder.icon = (ImageView)v.findViewById( R.id.category_item_img );
            holder.title = (TextView)v.findViewById( R.id.category_number_img );
            holder.label = (TextView)v.findViewById( R.id.category_name_tv );

            v.setTag( holder );
        }
        else
        {
            holder = (ListCellViewHolder)v.getTag();
        }

        // The background must be set in both branches, because a recycled cell keeps its old
        // background; for example, positions 0 and 2 get the light drawable and positions 1 and 3
        // get the mid one.
        if ( position % 2 == 0 )
        {
            holder.root.setBackgroundResource( R.drawable.category_grid_light );
        }
        else
        {
            holder.root.setBackgroundResource( R.drawable.category_grid_mid );
        }

        // Mise en forme du texte
        Spannable spanString = new SpannableString( item.getItemName().toUpperCase( Locale.getDefault() ) );
        spanString.setSpan( new BackgroundColorSpan( context.getResources().getColor( R.color.text_background ) ), 0,
                item.getItemName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        holder.label.setText( spanString );

        holder.title.setText( String.valueOf( item.getRank() ) );

        // Icon
        final String url = item.getItemId();
        // The tag lets the asynchronous callback find this ImageView again by the entry id; once
        // the cell is recycled and re-tagged, a late bitmap for the old entry matches no view
        // unless another visible cell shows that same entry.
        holder.icon.setTag( url );

        // A non-null return is a bitmap that can be shown right away; a null return leaves the
        // work to the callback below.
        Bitmap thumbnail = imageLoader.loadThumbnail( item.getItemVersion(), url, new ThumbnailCache.Callback()
        {
            @Override
            public synchronized void onBitmapLoaded( final Bitmap thumbnail, final String url )
            {
                // A failed load leaves the placeholder set below in place.
                if ( thumbnail == null )
                {
                    return;
                }

                // rechercher le imageView correspondant à l'URL
                View view = parent.findViewWithTag( url );
                // si imageview identifé, charger la vignette.
                if ( view != null )
                {
                    ( (ImageView)view ).setImageBitmap( thumbnail );
                }

            }

        }, 5 );

        // The placeholder is needed because a recycled cell could otherwise keep showing the
        // previous entry's icon.
        if ( thumbnail == null )
        {
            holder.icon.setImageResource( R.drawable.loading_icon );
        }
        else
        {
            holder.icon.setImageBitmap( thumbnail );
        }

        return v;
    }
}
