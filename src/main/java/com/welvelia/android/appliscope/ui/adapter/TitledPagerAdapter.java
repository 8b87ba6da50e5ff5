package com.welvelia.android.appliscope.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.screens.AppDetailFragment;
import com.welvelia.android.appliscope.screens.TabScreen.Tab;
import com.welvelia.android.theme.viewpagerindicator.TitleProvider;

import java.util.ArrayList;

/**
 * Pager selon le besoin du theme viewpagerindicator
 */
public class TitledPagerAdapter extends android.support.v4.view.PagerAdapter implements TitleProvider
{
    @SuppressWarnings("unused")
    private static final String TAG = TitledPagerAdapter.class.getSimpleName(); // Tag de trace

    /** Liste des pages */
    private Tab[] pages = new Tab[0];

    /** Application */
    private SFRAppliScope app;

    /**
     * Constructeur
     * 
     * @param app
     *            activité de l'application
     * @param pages
     *            Liste des pages
     */
    public TitledPagerAdapter( SFRAppliScope app, ArrayList<Tab> pages )
    {
        this.app = app;
        if ( pages != null )
        {
            // The list is copied into an array here, so later changes to the ArrayList are not
            // seen. A null list leaves zero pages.
            this.pages = pages.toArray( new Tab[pages.size()] );
        }
    }

    /**
     * Retourne le nombre de pages
     */
    @Override
    public final int getCount()
    {
        return pages.length;
    }

    /**
     * Retourne la page recherchée
     * 
     * @param position
     *            Index de la page
     * 
     * @return La page recherchée
     */
    public final Tab getPage( final int position )
    {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        if ( position >= 0 && position < pages.length )
        {
            return pages[position];
        }
        else
        {
            return null;
        }
    }

    /**
     * Instancie la page à la position donnée et ajoute sa vue au container
     */
    @Override
    public final Object instantiateItem( final ViewGroup container, final int position )
    {
        // There is no bounds check here: position must be below getCount() or this throws.
        final Tab page = pages[position];
        // The page's view is created on first use and reused until the removal method below clears
        // it.
        if ( page.view == null )
        {
            page.view = new AppDetailFragment( app );

        }
        View view = page.view.createView( page.title, page.arguments );

        // When createView returns null, nothing is added to the container, yet the page is still
        // returned.
        if ( view != null )
        {
            // The removal and matching methods compare this tag, so every view in the container
            // must carry an Integer tag.
            view.setTag( Integer.valueOf( page.id ) );
            // intégration de la vue dans son container
            ViewParent viewParent = view.getParent();
            // A view can have only one parent, and addView throws IllegalStateException if it is
            // still attached elsewhere.
            if ( viewParent instanceof ViewGroup )
            {
                ( (ViewGroup)viewParent ).removeView( view );
            }
            container.addView( view );
        }

        return page;
    }

    /**
     * Retire la vue de la page donnée du container et libère la page
     */
    @Override
    public final void destroyItem( final ViewGroup container, final int position, final Object object )
    {
        if ( object instanceof Tab )
        {
            Tab page = (Tab)object;
            int pageId = page.id;

            // Recherche de la vue contenant l'écran détail
            int nb = container.getChildCount();
            for ( int i = 0; i < nb; i++ )
            {
                View child = container.getChildAt( i );
                // Each child must carry an Integer tag, and a null or non-Integer tag throws. Only
                // the first child with this id is removed.
                if ( ( (Integer)child.getTag() ).intValue() == pageId )
                {
                    container.removeViewAt( i );
                    break;
                }
            } // fin for

            if ( page.view != null )
            {
                page.view.onHide( page.title );
                page.view.onDestroy();
                // Cleared so that the next instantiation builds a fresh AppDetailFragment.
                page.view = null; // pour supprimer l'objet
            }
        }
    }

    /**
     * Indique si la vue correspond à la page donnée
     */
    @Override
    public final boolean isViewFromObject( final View view, final Object object )
    {
        if ( object instanceof Tab )
        {
            // This follows the same Integer tag rule as the removal method above.
            return ( (Integer)view.getTag() ).intValue() == ( (Tab)object ).id;
        }
        else
        {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getPageTitle( final int position )
    {
        // The indicator title is the tab's tag field. There is no bounds check.
        return pages[position].tag;
    }
}
