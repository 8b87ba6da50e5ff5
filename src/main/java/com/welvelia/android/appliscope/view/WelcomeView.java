package com.welvelia.android.appliscope.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.model.LabelCount;
import com.welvelia.android.appliscope.ui.adapter.WelcomeListAdapter;
import com.welvelia.android.nav.ViewProvider;

import java.util.ArrayList;

/**
 * Classe représentant l'écran d'accueil de l'application
 */
public class WelcomeView implements ViewProvider
{

    /** Tag de trace */
    @SuppressWarnings("unused")
    private static final String TAG = WelcomeView.class.getSimpleName();

    /** Contexte applicatif */
    private final Context context;

    /** Vue racine contenant l'écran d'accueil */
    private final View rootView;

    /** Liste des éléments de menu de l'accueil */
    private final ListView list;

    /** Titre des infos a afficher sous la liste */
    private String[] titles;

    /** Icones des infos a afficher sous la liste */
    private Integer[] icons;

    /** Liste des données a afficher sous les menus */
    private ArrayList<LabelCount> items;

    /** Adaptateur de la liste */
    private WelcomeListAdapter adapter;

    /**
     * Constructeur
     * 
     * @param context
     *            Cotnexte applicatif
     */
    public WelcomeView( final Context context )
    {
        this.context = context;

        this.rootView = ( (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.welcome, null );
        this.list = (ListView)this.rootView.findViewById( R.id.welcome_list );
        // A transparent selector removes the pressed highlight on menu rows.
        this.list.setSelector( android.R.color.transparent );
    }

    /**
     * @return Liste des menus
     */
    public final ListView getList()
    {
        return list;
    }

    /**
     * Initialise la liste des données a affiche sous les menus
     */
    public final void loadItems()
    {
        // titles and icons are paired by index, with entry i of each forming one menu row, so both
        // arrays must keep the same order and length.
        titles = new String[] { context.getString( R.string.welcome_screen_item_currently ),
                context.getString( R.string.welcome_screen_item_promo ),
                context.getString( R.string.welcome_screen_item_top ),
                context.getString( R.string.welcome_screen_item_category ),
                context.getString( R.string.welcome_screen_item_bestof ),
                context.getString( R.string.welcome_screen_item_recommend ),
                context.getString( R.string.welcome_screen_item_clubsfr ),
                context.getString( R.string.welcome_screen_item_help ),
                };

        icons = new Integer[] { R.drawable.ic_hub_encemoment,
                R.drawable.ic_hub_enpromo,
                R.drawable.ic_hub_top,
                R.drawable.ic_hub_categorie,
                R.drawable.ic_hub_selection,
                R.drawable.ic_hub_recommander1,
                R.drawable.ic_hub_clubandroid,
                R.drawable.ic_hub_plusdinfos,
                };

        // This local list shadows the ListView field; the ListView is reached through this.list
        // below.
        final ArrayList<LabelCount> list = new ArrayList<LabelCount>();
        // The loop runs over titles.length, so an icons array shorter than titles throws
        // ArrayIndexOutOfBoundsException.
        for ( int i = 0, nb = titles.length; i < nb; i++ )
        {
            LabelCount labelCount = new LabelCount();
            labelCount.setLabel( titles[i] );
            // The count field carries a drawable resource id, which WelcomeListAdapter passes to
            // setImageResource.
            labelCount.setCount( icons[i] );
            list.add( labelCount );
        }
        this.items = list;

        // Each call builds a new adapter, so calling loadItems again replaces the rows instead of
        // appending to them.
        adapter = new WelcomeListAdapter( context, items );
        this.list.setAdapter( adapter );

        this.list.setSmoothScrollbarEnabled( true );
        // Row 0 is marked checked by default.
        this.list.setItemChecked( 0, true ); // Sélection par défaut du premier élément

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView2()
    {
        return this.rootView;
    }
}
