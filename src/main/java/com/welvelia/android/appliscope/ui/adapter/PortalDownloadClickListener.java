package com.welvelia.android.appliscope.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.nav.tracking.Analytics;

/**
 * clic sur le bouton de lancement ou de téléchargement
 */
final class PortalDownloadClickListener implements View.OnClickListener
{

    /** apdapter */
    final PortalListAdapter adapter;

    /** application */
    private final AppInfo app;

    /**
     * Constructeur
     * 
     * @param adapter
     *            adapter
     * @param app
     *            application
     */
    PortalDownloadClickListener( final PortalListAdapter adapter, final AppInfo app )
    {
        this.adapter = adapter;
        this.app = app;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick( final View v )
    {
        // Whether the package id is installed decides the branch, so the same button acts as a
        // launch button or a download button.
        if ( AppCatalog.isAppInstalled( adapter.context, app.getId() ) )
        {
            Analytics.logScreen( ( (SFRAppliScope)adapter.context ).getApplication(), "launch_btn_clicked", "OK" );
            String pkgName = app != null ? app.getId() : null;
            if ( !TextUtils.isEmpty( pkgName ) )
            {
                try
                {
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity; in that case the click starts nothing.
                    Intent intentLaunchApp = adapter.app.getPackageManager().getLaunchIntentForPackage( pkgName );
                    if ( intentLaunchApp != null )
                    {
                        ( (SFRAppliScope)adapter.context ).startActivity( intentLaunchApp ); // Lance l'application
                    }
                }
                catch ( ActivityNotFoundException e )
                {

                }
            }
        }
        else
        {
            Analytics.logScreen( ( (SFRAppliScope)adapter.context ).getApplication(), "download_btn_clicked", "OK" );
            CharSequence url = app.getUrl();
            try
            {
                if ( url.toString().contains( "market.android.com/details" ) )
                {
                    int begin = url.toString().indexOf( "details" );
                    url = "market://" + url.toString().substring( begin );
                }
                adapter.context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( (String)url ) ) );

            }
            catch ( ActivityNotFoundException e )
            {

            }
            // This runs even when no activity could handle the URL, because the catch above only
            // swallows the error.
            Runnable runnable = new PortalInstallRunnable( adapter, app );
            adapter.app.getConfig().executeRunnable( runnable, 8, 1 );
        }
    }
}
