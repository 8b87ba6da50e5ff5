/*
 * Feeds the welcome screen list from a list of LabelCount objects, one row per element. Each row
 * shows the label as its title, and uses the count value as a drawable resource id for its icon.
 * Rows are inflated once and then recycled through a WelcomeItemHolder stored in the view's tag.
 */
package com.welvelia.android.appliscope.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.model.LabelCount;

import java.util.ArrayList;

/**
 * Classe représentant l'adapter personnalisé pour les items de l'écran d'accueil.
 */
public class WelcomeListAdapter extends BaseAdapter
{

    /** Tag de trace */
    @SuppressWarnings("unused")
    private static final String TAG = WelcomeListAdapter.class.getSimpleName();

    /** Composeur de vue */
    private LayoutInflater inflater;

    /** Liste des labels+compteur */
    private ArrayList<LabelCount> items;

    /**
     * Classe intermédiaire, holder
     */
    public final class WelcomeItemHolder
    {
        /** Libellé du label + compteur */
        TextView title;

        /** Icône du label + compteur */
        ImageView icon;
    }

    /**
     * @param context
     *            Contexte actuel de l'écran
     * 
     * @param items
     *            ArrayList de labels
     */
    public WelcomeListAdapter( final Context context, final ArrayList<LabelCount> items )
    {
        // The list reference itself is kept, not a copy, so getCount and getView always see the
        // caller's current list contents.
        this.items = items;
        this.inflater = LayoutInflater.from( context );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem( final int index )
    {
        // An index outside the list makes ArrayList throw an IndexOutOfBoundsException.
        return items.get( index );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId( final int position )
    {
        // The row position serves as the id, so ids follow positions and change if the list is
        // reordered.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent )
    {
        WelcomeItemHolder holder = null;
        View v = convertView;

        // Optimisation de liste
        if ( v == null )
        {
            // Inflation happens only for a new row; a recycled row reuses the holder read from its
            // tag.
            v = inflater.inflate( R.layout.welcome_item, null );
            holder = new WelcomeItemHolder();
            holder.title = (TextView)v.findViewById( R.id.welcome_item_title );
            holder.icon = (ImageView)v.findViewById( R.id.welcome_item_image );
            v.setTag( holder );
        }
        else
        {
            holder = (WelcomeItemHolder)v.getTag();
        }

        holder.title.setText( items.get( position ).getLabel() );
        // The count is passed as a drawable resource id; WelcomeView fills it with R.drawable ids
        // such as ic_hub_top.
        holder.icon.setImageResource( items.get( position ).getCount() );

        return v;
    }
}
