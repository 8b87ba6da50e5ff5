/*
 * Builds the ordered list of startup modules for the application manager and answers its questions
 * about the app: key, package name, installed version and init mode. createModules builds each
 * module's handler from this object and the calling presenter. Handlers therefore show dialogs
 * through this host and dispatch events back to that presenter. The preliminary check compares
 * server and local version strings and may wipe stored preferences. The key is resolved once, when
 * the class is initialized.
 */
package com.welvelia.android.appliscope.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.app.modules.FirstLaunchModule;
import com.welvelia.android.appliscope.init.InitDialogPresenter;
import com.welvelia.android.appliscope.init.NpsHandler;
import com.welvelia.android.appliscope.init.PreliminaryErrorHandler;
import com.welvelia.android.appliscope.init.PushErrorHandler;
import com.welvelia.android.appliscope.init.ReconnectListener;
import com.welvelia.android.appliscope.enabler.config.AppLookup;
import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleProvider;
import com.welvelia.android.appmanager.modules.ApplicationListModule;
import com.welvelia.android.appmanager.modules.BadTimeModule;
import com.welvelia.android.appmanager.modules.InitialCheckModule;
import com.welvelia.android.appmanager.modules.NetworkModuleCheck;
import com.welvelia.android.appmanager.modules.NpsModule;
import com.welvelia.android.appmanager.modules.PushRegistrationModule;
import com.welvelia.android.appmanager.modules.TechChannelsModule;
import com.welvelia.android.appmanager.modules.StartupModule;
import com.welvelia.android.manager.module.impl.WifiReconnexionModule;
import com.welvelia.android.module.listener.SettingsCheckListener;
import com.welvelia.android.util2.AppVersion;
import com.welvelia.android.identity.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public final class AppManager extends AppManagerModule implements ModuleProvider {

    private static final String emptyString = "";

    /**
     * Application.
     */
    private final SFRAppliScope app;

    /**
     * Clé APP_MANAGER_KEY de l'application.
     */
    private static final String appManagerKey = AppLookup.resolveKey("APP_MANAGER_KEY");

    /**
     * Constructeur.
     * @param app Application.
     */
    public AppManager(final SFRAppliScope app) {
        // The same application object fills both superclass parameters. It is also kept here for
        // string lookups and package queries.
        super(app, app);
        this.app = app;
    }

    @Override
    public List<Module> createModules(final ApplicationManager presenter) {

        // A new list is built on each call, and the order of the adds below is the order of the
        // returned modules.
        final ArrayList<Module> modules = new ArrayList<Module>();

        modules.add(new InitialCheckModule(app.getString(R.string.module_label_preliminary_check),
            new SettingsCheckListener() {
                @Override
                public boolean checkConnection(final String serverVersion,
                        final String localVersion) {

                    // Only major and minor take part in the test below. Server 2.3 against local
                    // 2.5 has equal majors and 3 < 5, so preferences are cleared. Server 3.0
                    // against local 2.9 keeps them, because 3 > 2 fails both tests.
                    final AppVersion appVersion = new AppVersion(serverVersion);
                    final AppVersion prefsAppVersion = new AppVersion(localVersion);
                    boolean clearPrefs = false;

                    // Clears all stored preferences when the server version is lower than the
                    // local one. The return value reports whether that happened.
                    if ((appVersion.major < prefsAppVersion.major)
                            || (appVersion.major == prefsAppVersion.major && appVersion.minor < prefsAppVersion.minor)) {
                        PrefsHelper.clearAllPrefs(app);
                        clearPrefs = true;
                    }

                    // The result is false whenever the server version is equal to or newer than
                    // the local one by major and minor.
                    return clearPrefs;
                }

                @Override
                public void onConnectionChecked(final boolean clearPrefs) {
                    // checkConnection has cleared the preferences already; the version saved since is kept.
                }
            }));

        // Probe errors from this check go to PreliminaryErrorHandler rather than the general
        // NetworkErrorHandler. Its launch policy is NEVER, while the Wi-Fi module added last uses
        // ALWAYS.
        modules.add(new NetworkModuleCheck(app.getString(R.string.module_label_sfr_network_connexion),
            NetworkModuleCheck.LaunchPolicy.NEVER, new PreliminaryErrorHandler(this, presenter)));

        // The startup module and the bad-time module each get their own InitDialogPresenter
        // instance, built from the same host and presenter.
        modules.add(new StartupModule(app
            .getString(R.string.module_label_terminal_version_check), new InitDialogPresenter(this,
            presenter)));

        // The same label resource as the startup module is reused here and for the next two
        // modules.
        modules.add(new ApplicationListModule(app.getString(R.string.module_label_terminal_version_check)));

        modules.add(new BadTimeModule(app.getString(R.string.module_label_terminal_version_check),
            new InitDialogPresenter(this, presenter)));

        modules.add(new NpsModule(app.getString(R.string.module_label_terminal_version_check),
            new NpsHandler(this, presenter)));

        // FirstLaunchModule receives the application context, not the application object, for its
        // preference read and toast.
        modules.add(new FirstLaunchModule(app.getApplicationContext(), app
            .getString(R.string.module_first_launch_init)));

        // The tech channels and push registration modules share the alert settings label but
        // report through different handlers.
        modules.add(new TechChannelsModule(app.getString(R.string.module_label_alert_settings),
            new ReconnectListener(this, presenter)));

        modules.add(new PushRegistrationModule(app.getString(R.string.module_label_alert_settings),
            new PushErrorHandler(this, presenter)));

        // Added last, with no handler and an ALWAYS launch policy.
        modules.add(new WifiReconnexionModule(app
            .getString(R.string.module_label_wifi_reconnexion),
            WifiReconnexionModule.LaunchPolicy.ALWAYS));

        return modules;
    }

    @Override
    public String getAppManagerKey() {
        // The value was resolved through AppLookup when the class was initialized, so every call
        // returns the same string.
        return appManagerKey;
    }

    @Override
    public String getApplicationPackageName() {
        return app.getPackageName();
    }

    @Override
    public String getApplicationVersion() {
        String result;

        try {
            // Flags 0 asks for basic package info about the app's own package.
            final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            result = info.versionName;
        } catch (final PackageManager.NameNotFoundException ex) {
            // The app's own package not being found yields null, so callers of
            // getApplicationVersion must accept a null version.
            result = null;
        }

        return result;
    }

    @Override
    public InitMode getInitMode() {
        return InitMode.NOT_BLOCKING_FOR_INIT_APP_RESULT;
    }
}
