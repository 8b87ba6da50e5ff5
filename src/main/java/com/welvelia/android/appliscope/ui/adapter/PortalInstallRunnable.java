package com.welvelia.android.appliscope.ui.adapter;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.network.AppliScopeApi;
import com.welvelia.android.appliscope.network.WebServiceException;

/**
 * tâche lancée après l'ouverture du lien de téléchargement
 */
final class PortalInstallRunnable implements Runnable
{

    /** adapter */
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
    PortalInstallRunnable( final PortalListAdapter adapter, final AppInfo app )
    {
        // adapter.app must be an SFRAppliScopeApplication, because run() casts it before
        // reporting this app's download.
        this.adapter = adapter;
        this.app = app;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        final SFRAppliScopeApplication application = (SFRAppliScopeApplication)adapter.app;
        // A list entry has no stats URL: the report goes to the one of the app's details, and is
        // dropped when they can't be had, as a report that fails is.
        try
        {
            application.getDataManager().getUserState().reportDownload( new AppliScopeApi( application ).fetchApplication( app.getItemId() ) );
        }
        catch ( WebServiceException e )
        {
        }
    }
}
