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
import com.welvelia.android.appliscope.ui.adapter.ArticleAdapter;
import com.welvelia.android.nav.ViewProvider;

/**
 * Classement des applications du TOP
 */
public class TopView implements ViewProvider
{

    /** Tag de trace */
    @SuppressWarnings("unused")
    private static final String TAG = TopView.class.getSimpleName(); // Tag de trace

    /** Vue racine du classement */
    private View rootView;

    /** Liste des applications */
    private final ListView list;

    /** Adaptateur de la liste des applications */
    private final ArticleAdapter adapter;

    /** Vue affichée si la liste des applications à afficher est vide */
    private final TextView emptyView;

    /** Layout du bouton permettant le chargement de plus d'articles */
    private LinearLayout moreLayout;

    /**
     * Constructeur
     * 
     * @param context
     *            Contexte applicatif
     * @param thumbnailCache
     *            Gestionnaire de cache local des icons et vignettes des application
     */
    public TopView( final Context context, final ThumbnailCache thumbnailCache )
    {
        // Inflated without a parent, so layout params on the root element of the XML are not
        // applied; the view is handed out as is by getView.
        LayoutInflater inflater = ( (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );

        this.rootView = inflater.inflate( R.layout.top, null );
        this.list = (ListView)this.rootView.findViewById( R.id.list );
        this.emptyView = (TextView)this.rootView.findViewById( R.id.top_empty_list );
        // The empty view shows whenever the adapter is null or has no rows, and setItems relies on
        // this for empty input.
        list.setEmptyView( emptyView );

        // Layout du bouton LOAD MORE
        this.moreLayout = (LinearLayout)this.rootView.findViewById( R.id.list_more_layout );

        // bouton permettant le chargement de plus d'éléments
        View footerView = this.rootView.findViewById( R.id.listFooter );
        // supprimer le listFooter qui vient du layout et l'ajouter aux footers de la liste mais en mode non clickable.
        ( (ViewGroup)footerView.getParent() ).removeView( footerView );
        // A view can have only one parent, so the footer is detached from the layout first.
        // ListView requires AbsListView.LayoutParams on its children, so the width and height from
        // the layout file are carried over into that type.
        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
        AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams( layoutParams.width, layoutParams.height );
        footerView.setLayoutParams( listLayoutParams );
        // The footer is not selectable, so taps on it never reach the list's item click listener;
        // the load-more click goes through moreLayout. It is added before setAdapter, which older
        // platform versions require for footers.
        list.addFooterView( footerView, null, false );

        this.adapter = new ArticleAdapter( context, thumbnailCache );
        list.setAdapter( adapter );
        list.setSmoothScrollbarEnabled( true );
    }

    /**
     * @return liste des applications
     */
    public final ListView getList()
    {
        return list;
    }

    /**
     * Initialise le message a afficher lorsque la liste est vide
     * 
     * @param resId
     *            Identifiant du message a afficher
     */
    public final void setEmptyText( final int resId )
    {
        emptyView.setText( resId );
    }

    /**
     * associe un click listener au layout en bas de la liste des contents
     * 
     * @param l
     *            notre listener
     */
    public final void setMoreClickListener( final View.OnClickListener l )
    {
        moreLayout.setOnClickListener( l );
    }

    /**
     * initialise la liste des applications
     * 
     * @param apps
     *            Liste des applications
     * @param moreLink
     *            true si le lien "Load More" doit être affiché
     */
    public final void setItems( final AppInfo[] apps, final boolean moreLink )
    {
        // Null or empty input removes the adapter so the empty view shows. The adapter keeps its
        // previous items and moreLayout keeps its visibility.
        if ( apps == null || apps.length == 0 )
        {
            list.setAdapter( null );
            return;
        }
        // setAdapter resets the scroll position, so the state is saved first and restored once the
        // new rows are in place.
        Parcelable state = list.onSaveInstanceState();

        // Chargement de la liste dans l'adaptateur
        list.setAdapter( adapter );
        adapter.setItems( apps );
        adapter.notifyDataSetChanged();

        if ( state != null )
        {
            list.onRestoreInstanceState( state );
        }

        if ( moreLink )
        {
            moreLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            moreLayout.setVisibility( View.GONE );
        }
    }

    /**
     * @return Adaptateur de la liste des applications
     */
    public final ArticleAdapter getAdapter()
    {
        return adapter;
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
