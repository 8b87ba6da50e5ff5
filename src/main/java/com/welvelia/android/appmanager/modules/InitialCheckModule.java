/*
 * Loads the saved session state into the app context and compares the installed version name with
 * the last one recorded in preferences. A version change marks the app blocked in preferences,
 * removes the optional popup key and clears stored analytics sessions and elements. The getters
 * expose these results once performAction has run.
 */
package com.welvelia.android.appmanager.modules;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welvelia.android.manager.session.ApplicationManagerPrefs;
import com.welvelia.android.analytics.tracking.store.SessionStore;
import com.welvelia.android.identity.PrefsHelper;

/**
 * The module that makes checking before starting application launching process.  
 *
 */
public final class InitialCheckModule extends com.welvelia.android.module.Module {
	// Attributes
	private com.welvelia.android.appmanager.modules.ModuleState state2;
	private boolean     launched;
	private boolean     blocked;
	private String      lastUsedVersion;
	private String      currentVersion;
	private boolean		ignoreLaunched = false;
	
	public InitialCheckModule(String label, com.welvelia.android.module.ModuleEventListener listener) {
		super(com.welvelia.android.module.Module.ModuleType.APP_MANAGER_INITIAL_CHECK_MODULE, 1, label, listener);
	}

	@Override
	public final boolean checkPreconditions() throws com.welvelia.android.module.ModuleException {
		return true;
	}

	@Override
	public final void initialize() {
	}

	@Override
	public final void performAction() {
		state2 = ApplicationManagerPrefs.loadSessionState(super.getAppContext().getContext());
		launched = PrefsHelper.getBoolean(super.getAppContext().getContext(), "com.welvelia.android.applicationmanagerhas.been.launched", false);

		if (ignoreLaunched && launched) {
			state2.isEnabled = false;
		}
		super.getAppContext().setSession(state2);

		// Check if application has been blocked by a package update
		try {
			// If the package lookup fails, the catch leaves currentVersion null and blocked false.
			currentVersion = getAppContext().getContext().getPackageManager().getPackageInfo(getAppContext().getContext().getPackageName(), 0).versionName;
			Context context = super.getAppContext().getContext();
			String version = currentVersion;
			// Read before the put below overwrites it, so the comparison sees the previous run's
			// version. For example, stored "1.2" and installed "1.3" give blocked true and cleared
			// sessions; a first run with nothing stored is never blocked.
			String previousVersion = PrefsHelper.getString(context, "com.welvelia.android.applicationmanagerlast.used.version", null);
			if (version != null) {
				PrefsHelper.putString(context, "com.welvelia.android.applicationmanagerlast.used.version", version);
				if (!version.equals(previousVersion)) {
					PrefsHelper.removeKeys(context, new String[] { "com.welvelia.android.applicationmanagernb.optional.popup" });
				}
			}
			lastUsedVersion = previousVersion;
			if (lastUsedVersion != null && !lastUsedVersion.equals(currentVersion)) {
				PrefsHelper.putBoolean(super.getAppContext().getContext(), "com.welvelia.android.applicationmanageris.application.blocked", true);
				blocked = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}
		
		// A visible session is reset and the current version is saved with it.
		if (state2.isVisible) {
			ApplicationManagerPrefs.resetSession(super.getAppContext().getContext(), false);
			
			// Save application version in session
			ApplicationManagerPrefs.saveLastUsedVersion(super.getAppContext().getContext(), currentVersion);
		}
		
		if (blocked) {
			SessionStore.clearSessions(super.getAppContext().getContext());
			SessionStore.clearElements(super.getAppContext().getContext());
		}
	}

	public final boolean isBlocked() {
		return blocked;
	}
	
	public final boolean isLaunched() {
		return this.launched;
	}
	
	public final String getLastUsedVersion() {
		return this.lastUsedVersion;
	}
	
	public final String getCurrentVersion() {
		return this.currentVersion;
	}
	
	/**
	 * Reads the state loaded by performAction, so it must not be called before that.
	 */
	public final boolean isActive() {
		return state2.isEnabled;
	}
	
	/**
	 * Changes the state object loaded in performAction and handed to setSession.
	 */
	public final void markActive() {
		state2.isEnabled = true;
		state2.isPending = true;
	}
}
