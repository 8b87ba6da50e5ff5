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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ItemInfo;
import com.welvelia.android.nav.BaseApplication;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * portail de l'application
 */
public class PortalListAdapter extends ArrayAdapter< ItemInfo >
{

    /** Tag de trace */
    @SuppressWarnings("unused")
    private static final String TAG = PortalListAdapter.class.getSimpleName(); // Tag de trace

    /** Contexte applicatif */
    final Context context;

    /** Gestionnaire de cache local des icons et vignettes des application */
    private final ThumbnailCache imageLoader;

    /** Application */
    final BaseApplication app;

    /**
     * Constructeur
     * 
     * @param context
     *            contexte applicatif
     * @param imageLoader
     *            gestionnaire de récupération des icônes
     * @param app
     *            application navigation support
     */
    public PortalListAdapter( final Context context, final ThumbnailCache imageLoader, final BaseApplication app )
    {
        super( context, R.layout.portal_item );
        this.context = context;
        this.imageLoader = imageLoader;
        // app must be an SFRAppliScopeApplication, or the cast below throws ClassCastException.
        this.app = app;

        // accès anticipé au gestionnaire de données
        ( (SFRAppliScopeApplication)this.app ).getDataManager();
    }

    /**
     * Classe intermédiaire, holder
     */
    private static final class PortalViewHolder
    {

        /** layout du haut (premier item) */
        View topLayout;

        /** layout cliquable du premier item */
        View firstItemLayout;

        /** titre premier item */
        TextView firstName;

        /** image premier item */
        ImageView firstImage;

        /** catégorie premier item */
        TextView firstCategory;

        /** notation en étoiles premier item */
        RatingBar firstRating;

        /** description premier item */
        TextView firstDesc;

        /** bouton de téléchargement premier item */
        TextView firstDownload;

        /** autres items layout */
        RelativeLayout otherLayout;

        /** titre autre item */
        TextView otherName;

        /** image autre item */
        ImageView otherImage;

        /** catégorie autre item */
        TextView otherCategory;

        /** description autre item */
        TextView otherDesc;

        /** notation en étoiles autre item */
        RatingBar otherRating;

        /**
         * Construit le holder
         * 
         * @param v
         *            la vue
         * @return le holder sous sa forme la plus typée
         */
        public static PortalViewHolder create( final View v )
        {
            // One row layout holds both the first-item block and the other-item block; getView
            // shows one and hides the other.
            PortalViewHolder holder = new PortalViewHolder();
            holder.topLayout = v.findViewById( R.id.portal_top_layout ); // 1st item layout
            holder.firstItemLayout = v.findViewById( R.id.portal_first_item_layout );
            holder.firstName = (TextView)v.findViewById( R.id.portal_first_item_name ); // titre premier item
            holder.firstImage = (ImageView)v.findViewById( R.id.portal_first_item_image ); // image premier item
            holder.firstCategory = (TextView)v.findViewById( R.id.portal_first_item_category ); // catégorie premier item
            holder.firstRating = (RatingBar)v.findViewById( R.id.portal_first_item_rating ); // notation en étoiles premier item
            holder.firstDesc = (TextView)v.findViewById( R.id.portal_first_item_short_desc ); // description premier item
            holder.firstDownload = (TextView)v.findViewById( R.id.portal_first_item_download ); // bouton de téléchargement premier
                                                                                               // item

            holder.otherLayout = (RelativeLayout)v.findViewById( R.id.portal_other_item_layout ); // autres items layout
            holder.otherName = (TextView)v.findViewById( R.id.portal_item_name ); // titre autre item
            holder.otherImage = (ImageView)v.findViewById( R.id.portal_item_img ); // image autre item
            holder.otherCategory = (TextView)v.findViewById( R.id.portal_item_category ); // catégorie autre item
            holder.otherRating = (RatingBar)v.findViewById( R.id.portal_item_rating ); // notation en étoiles autre item
            holder.otherDesc = (TextView)v.findViewById( R.id.portal_item_short_desc ); // description autre item

            return holder;
        }
    }

    /**
     * On stocke une référence du dernier holder utilisé
     */
    private PortalViewHolder currentHolder;

    /**
     * mémorise le dernier StringBuilder utilisé
     */
    private static SoftReference< StringBuilder > sharedBuilder = null;

    /**
     * Réutilise un string buffer pour ne pas surcharger la mémoire
     * 
     * @param tab
     *            une liste de chaînes de caractères
     * @return une chaine de caractères
     */
    private static String joinNames( final String[] tab )
    {
        // The builder is static and shared by all instances, so calls must not overlap. The soft
        // reference lets the garbage collector drop it under memory pressure, in which case a new
        // one is made.
        StringBuilder sb = ( sharedBuilder == null ) ? null : sharedBuilder.get();
        if ( sb == null )
        {
            sb = new StringBuilder();
            sharedBuilder = new SoftReference< StringBuilder >( sb );
        }
        else
        {
            sb.setLength( 0 );
        }
        for ( String c : tab )
        {
            // The separator depends on the text built so far, so empty leading entries add no
            // comma. For example, {"", "b"} gives "b", {"Jeux", "Outils"} gives "Jeux, Outils",
            // and an empty array gives "".
            if ( sb.length() > 0 )
            {
                sb.append( ", " );
            }
            sb.append( c );
        }
        return sb.toString();
    }

    /**
     * Charge l'icône d'une application donnée dans un imageview donné
     * 
     * @param parent
     *            la vue parent
     * @param iv
     *            un imageview
     * @param app
     *            une application
     */
    private void loadImage( final ViewGroup parent, final ImageView iv, final AppInfo app )
    {
        // The item id tags the ImageView and keys the thumbnail, so the callback finds the view
        // only while it still shows this item. A recycled view is missed and its bitmap dropped.
        iv.setTag( app.getItemId() );
        Bitmap thumbnail = imageLoader.loadThumbnail( app.getItemVersion(), app.getItemId(), new ThumbnailCache.Callback()
        {

            @Override
            public synchronized void onBitmapLoaded( final Bitmap thumbnail, final String url )
            {
                // A null bitmap leaves the loading icon in place.
                if ( thumbnail == null )
                {
                    return;
                }

                // rechercher l'imageView correspondante a URL
                ImageView image = (ImageView)parent.findViewWithTag( url );
                // si l'imageview est identifé, charger la vignette
                if ( image != null )
                {
                    image.setImageBitmap( thumbnail );
                }

            }
        }, 2 );
        if ( thumbnail == null )
        {
            iv.setImageResource( R.drawable.loading_icon );
        }
        else
        {
            iv.setImageBitmap( thumbnail );
        }
    }

    /**
     * Affiche une note dans un indicateur donné si la chaine tarif donné par getPrice n'est pas vide
     * 
     * @param app
     *            une application
     * @param rb
     *            un rating bar
     */
    private static void setRating( final AppInfo app, final RatingBar rb )
    {
        String rating = app.getPrice();

        // The bar is shown only for a non-empty string, which must parse as a float; otherwise
        // Float.valueOf throws NumberFormatException.
        if ( !TextUtils.isEmpty( rating ) )
        {
            rb.setRating( Float.valueOf( rating ) );
            rb.setVisibility( View.VISIBLE );
        }
        else
        {
            rb.setVisibility( View.GONE );
        }
    }

    /**
     * @param items
     *            nouveau modèle de données
     */
    public final void setItems( final AppInfo[] items )
    {
        // A null array throws NullPointerException after the adapter has already been cleared.
        clear();
        for ( AppInfo item : items )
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
        // pour ne pas recréer la vue lorsqu'elle est disponible dans le cache.

        ItemInfo item = getItem( position );

        View v = convertView;
        if ( v == null )
        {
            LayoutInflater vi = ( (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );
            v = vi.inflate( R.layout.portal_item, null );
            // currentHolder only ever refers to the holder of the row bound last.
            this.currentHolder = PortalViewHolder.create( v );
            v.setTag( this.currentHolder );
        }
        else
        {
            this.currentHolder = (PortalViewHolder)v.getTag();
        }

        String iconId;
        // Every item must be an AppInfo; any other ItemInfo type throws ClassCastException here.
        final AppInfo itemInfo = (AppInfo)item;
        if ( position == 0 )
        {
            PortalViewHolder holder = this.currentHolder;
            // Both blocks live in every row, and a recycled view may come from either kind of
            // position, so visibility is set on each bind.
            holder.topLayout.setVisibility( View.VISIBLE );
            holder.otherLayout.setVisibility( View.GONE );

            // Row 0 snapshots all items each time it is bound. The click listener navigates with
            // this array, in which the first item is at index 0.
            final AppInfo[] items = new AppInfo[getCount()];
            final String[] urls = new String[getCount()];
            for ( int i = 0; i < getCount(); i++ )
            {
                items[i] = (AppInfo)getItem( i );
                urls[i] = items[i].getItemId();
            }

            View.OnClickListener goListener = new PortalItemClickListener( this, itemInfo, items );
            // link vers le détail de l'application
            holder.firstItemLayout.setOnClickListener( goListener );

            holder.firstName.setText( itemInfo.getItemName().toUpperCase( Locale.getDefault() ) );
            // Icon
            loadImage( parent, holder.firstImage, itemInfo );

            // catégorie
            String[] categories = itemInfo.getScreenshots();
            // A null array hides the category line, while an empty array shows an empty one.
            if ( categories != null )
            {
                String cat = joinNames( categories );
                holder.firstCategory.setText( cat );
                holder.firstCategory.setVisibility( View.VISIBLE );
            }
            else
            {
                holder.firstCategory.setVisibility( View.GONE );
            }

            iconId = itemInfo.getIconUrl();
            holder.firstDesc.setText( iconId );

            // notation moyenne
            setRating( itemInfo, holder.firstRating );

            // téléchargement
            if ( AppCatalog.isAppInstalled( context, itemInfo.getId() ) )
            {
                // An app that is installed and launchable gets the launch label, one that is
                // installed but not launchable hides the button, and one that is not installed
                // gets the download label.
                if ( !AppCatalog.isLaunchable( context, itemInfo.getId() ) )
                {
                    holder.firstDownload.setVisibility( View.GONE );
                }
                else
                {
                    holder.firstDownload.setVisibility( View.VISIBLE );
                    holder.firstDownload.setText( R.string.new_screen_launch_app );
                }
            }
            else
            {
                holder.firstDownload.setVisibility( View.VISIBLE );
                holder.firstDownload.setText( R.string.new_screen_download_first_appli );
            }
            // download listener
            View.OnClickListener downloadListener = new PortalDownloadClickListener( this, itemInfo );
            // The listener is set even when the button is hidden; the installed check is made
            // again at click time.
            holder.firstDownload.setOnClickListener( downloadListener );
        }
        else
        {

            // Other rows get no click listener and no download button.
            this.currentHolder.topLayout.setVisibility( View.GONE );
            this.currentHolder.otherLayout.setVisibility( View.VISIBLE );

            this.currentHolder.otherName.setText( item.getItemName().toUpperCase( Locale.getDefault() ) );

            // catégorie
            String[] categories = itemInfo.getScreenshots();
            if ( categories != null )
            {
                String cat = joinNames( categories );
                this.currentHolder.otherCategory.setText( cat );
                this.currentHolder.otherCategory.setVisibility( View.VISIBLE );
            }
            else
            {
                this.currentHolder.otherCategory.setVisibility( View.GONE );
            }
            iconId = itemInfo.getIconUrl();
            this.currentHolder.otherDesc.setText( iconId );

            // Icon
            loadImage( parent, this.currentHolder.otherImage, itemInfo );

            // notation moyenne
            setRating( itemInfo, this.currentHolder.otherRating );

        }
        return v;
    }
}
