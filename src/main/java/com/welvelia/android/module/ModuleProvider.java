package com.welvelia.android.module;

import com.welvelia.android.analytics.tracking.store.TrackingEntry;
import com.welvelia.android.manager.ApplicationManager;

import java.util.List;

/**
 * Supplies the modules run at initialization. Because it extends TrackingEntry, every provider
 * must also meet that interface's contract.
 */
public interface ModuleProvider extends TrackingEntry {

    /**
     * Define how a module will be initialized
     */
    enum InitMode {
        /**
         * The module need to finish its initialization before the
         * final ApplicationManager return.
         */
        BLOCKING_FOR_INIT_APP_RESULT,
        /**
         * The module is independent, its initialization can be done after ApplicationManager return.
         */
        NOT_BLOCKING_FOR_INIT_APP_RESULT
    }

    /**
     * Create all modules that should be run at initialization.
     */
    List<Module> createModules(ApplicationManager appContext);

}
