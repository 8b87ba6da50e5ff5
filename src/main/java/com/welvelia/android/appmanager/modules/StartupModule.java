package com.welvelia.android.appmanager.modules;

import com.welvelia.android.module.ModuleEventListener;

/**
 * The init-app (terminal version and compatibility) module of the start-up run: UpgradeModule
 * with a listener that turns its events into dialogs.
 */
public final class StartupModule extends UpgradeModule {

    public StartupModule(String name, ModuleEventListener listener) {
        super(ModuleType.APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE, 1, name, listener);
    }
}
