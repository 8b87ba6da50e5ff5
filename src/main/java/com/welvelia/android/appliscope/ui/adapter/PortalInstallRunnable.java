package com.welvelia.android.appliscope.ui.adapter;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.AppInfo;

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
        // adapter.app must be an SFRAppliScopeApplication, because run() casts it before storing
        // this app in the data manager's app store.
        this.adapter = adapter;
        this.app = app;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        ( (SFRAppliScopeApplication)adapter.app ).getDataManager().getUserState().reportDownload( app );
    }
}
