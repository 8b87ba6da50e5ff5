package com.welvelia.android.appliscope.ui.adapter;

import android.os.Bundle;
import android.view.View;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.nav.tracking.Analytics;

/**
 * clic sur une application du portail
 */
final class PortalItemClickListener implements View.OnClickListener
{

    /** adapter */
    final PortalListAdapter adapter;

    /**
     * application
     */
    private final AppInfo app;

    /**
     * liste d'applications
     */
    private final AppInfo[] apps;

    /**
     * Constructeur
     * 
     * @param adapter
     *            adapter
     * @param app
     *            application
     * @param apps
     *            liste d'applications
     */
    PortalItemClickListener( final PortalListAdapter adapter, final AppInfo app, final AppInfo[] apps )
    {
        this.adapter = adapter;
        this.app = app;
        this.apps = apps;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick( final View v )
    {
        // Loggue l'action de l'utilisateur
        Analytics.logScreen( adapter.app, "app_clicked", app.getItemName() );

        // Navigation vers le détail de l'application
        Bundle bundle = new Bundle();
        // The whole list goes along with the selected app. Position is 0 because only the first
        // portal item gets this listener, and it sits at index 0 of apps.
        bundle.putSerializable( "selected_app", app );
        bundle.putSerializable( "list_app", apps );
        bundle.putInt( "position", 0 );
        adapter.app.navigate( "/item/tab_controller", bundle );
    }
}
