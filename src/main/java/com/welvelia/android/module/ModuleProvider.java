package com.welvelia.android.module;

import com.welvelia.android.manager.ApplicationManager;

import java.util.List;

/**
 * Supplies the modules run at initialization, and the identity the init-app request is built
 * with.
 */
public interface ModuleProvider {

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

    /**
     * @return the key the init-app request body is encrypted with
     */
    String getAppManagerKey();

    String getApplicationPackageName();

    String getApplicationVersion();

    InitMode getInitMode();

}
