package com.welvelia.android.module.listener;

import com.welvelia.android.module.Module;
import com.welvelia.android.appmanager.modules.InitialCheckModule;
import com.welvelia.android.manager.session.ApplicationManagerPrefs;

/**
 * A module listener specially design for Initial check module.
 */
public abstract class SettingsCheckListener extends DefaultModuleListener {

    /**
     * This method is called when the checked module is active.
     * @param active true if checkConnection reset the session
     */
    public abstract void onConnectionChecked(boolean active);

    @Override
    public final void onModuleFinished(Module module) {
        // Attach this listener only to an InitialCheckModule; any other module throws
        // ClassCastException here.
        InitialCheckModule connectionCheck = (InitialCheckModule) module;
        // checkConnection is consulted only for a blocked module. A true result reactivates it,
        // resets the session and stores the current version, and is what onConnectionChecked
        // reports.
        boolean active = connectionCheck.isBlocked() && checkConnection(connectionCheck.getLastUsedVersion(), connectionCheck.getCurrentVersion());
        if (active) {
            connectionCheck.markActive();
            ApplicationManagerPrefs.resetSession(module.getAppContext().getContext(), false);
            ApplicationManagerPrefs.saveLastUsedVersion(module.getAppContext().getContext(), connectionCheck.getCurrentVersion());
        }
        // Read again after a possible markActive, so a reactivated module also marks the
        // application busy.
        if (connectionCheck.isActive()) {
            module.getAppContext().setBusy(true);
            onConnectionChecked(active);
        } else {
            module.getAppContext().setBusy(false);
        }
    }

    /**
     * @param lastVersion the last version used on the phone
     * @param currentVersion the current version of the app
     * @return true to reset the session and save the current version as the last used one
     */
    public abstract boolean checkConnection(String lastVersion, String currentVersion);

}
