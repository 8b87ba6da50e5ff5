package com.welvelia.android.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.app.modules.FirstLaunchModule;
import com.welvelia.android.appliscope.init.InitDialogPresenter;
import com.welvelia.android.appliscope.init.NpsHandler;
import com.welvelia.android.appliscope.init.PreliminaryErrorHandler;
import com.welvelia.android.appliscope.init.ReconnectListener;
import com.welvelia.android.appmanager.modules.InitialCheckModule;
import com.welvelia.android.appmanager.modules.NetworkModuleCheck;
import com.welvelia.android.appmanager.modules.NpsModule;
import com.welvelia.android.appmanager.modules.StartupModule;
import com.welvelia.android.appmanager.modules.TechChannelsModule;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.manager.module.impl.WifiReconnexionModule;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleProvider;
import com.welvelia.android.module.ModuleResult;
import com.welvelia.android.module.listener.SettingsCheckListener;
import com.welvelia.android.nav.AppDialog;
import com.welvelia.android.theme.widget.MessageDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start-up run from AppManagerModule's start to its end, with the init presenters turning the
 * modules' events into dialogs, a host that records what it is asked, and an init-app server on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppManagerModuleRunTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> hostCalls = Collections.synchronizedList(new ArrayList<String>());
    private final List<MessageDialog> dialogs = new ArrayList<MessageDialog>();
    private HttpServer server;
    private String compatibility = "OK";
    private StartupModule startup;

    /** The activity's side of the run, recording each call. */
    private final AppHost host = new AppHost() {
        public void runAfterDelay(final DelayedAction action) {
            hostCalls.add("runAfterDelay");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    action.execute();
                }
            });
        }

        public void onWizardStep(boolean delayed) {
            hostCalls.add("mainPage");
        }

        public void releaseScreenOn() {
        }

        public void updateProgress(boolean mode) {
            hostCalls.add("progress " + mode);
        }

        public void showLoadingDialog() {
        }

        public void hideLoadingDialog() {
        }

        public void closeLoadingAndFinish() {
            hostCalls.add("finish");
        }

        public void showFeedbackDialog() {
            hostCalls.add("feedback");
        }

        public void showNpsDialog() {
            hostCalls.add("nps");
        }

        public void openWizard() {
        }

        public AppDialog createLoader() {
            MessageDialog dialog = new MessageDialog(activity);
            dialogs.add(dialog);
            return dialog;
        }

        public AppManagerHost getSession() {
            return null;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/initapp/com.example.app/1.2", exchange -> {
            byte[] body = ("<initAppResponse><compatibility status=\"" + compatibility
                    + "\" message=\"Version 2 is out\"/></initAppResponse>").getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("appliscope.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("appliscope.server.url");
    }

    private ApplicationManager start(final String key) {
        final AppManagerModule module = new AppManagerModule(activity, host) {
            @Override
            public ModuleProvider.InitMode getInitMode() {
                return ModuleProvider.InitMode.NOT_BLOCKING_FOR_INIT_APP_RESULT;
            }
        };
        ModuleProvider provider = new ModuleProvider() {
            public List<Module> createModules(ApplicationManager manager) {
                List<Module> modules = new ArrayList<Module>();
                modules.add(new InitialCheckModule("initial", new SettingsCheckListener() {
                    public boolean checkConnection(String lastVersion, String currentVersion) {
                        return false;
                    }

                    public void onConnectionChecked(boolean active) {
                    }
                }));
                modules.add(new NetworkModuleCheck("network", NetworkModuleCheck.LaunchPolicy.NEVER,
                        new PreliminaryErrorHandler(module, manager)));
                startup = new StartupModule("terminal", new InitDialogPresenter(module, manager));
                modules.add(startup);
                modules.add(new NpsModule("nps", new NpsHandler(module, manager)));
                modules.add(new FirstLaunchModule(activity, "first"));
                modules.add(new TechChannelsModule("channels", new ReconnectListener(module, manager)));
                modules.add(new WifiReconnexionModule("wifi", WifiReconnexionModule.LaunchPolicy.ALWAYS));
                return modules;
            }

            public String getAppManagerKey() {
                return key;
            }

            public String getApplicationPackageName() {
                return "com.example.app";
            }

            public String getApplicationVersion() {
                return "1.2";
            }

            public InitMode getInitMode() {
                return InitMode.NOT_BLOCKING_FOR_INIT_APP_RESULT;
            }
        };
        ApplicationManager manager = new ApplicationManager(activity.getApplicationContext(), provider, null, null, module);
        manager.start();
        return manager;
    }

    /** Runs the UI thread until the first dialog is showing, then returns it. */
    private MessageDialog awaitDialog() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dialogs.size() > 0 && dialogs.get(0).isShowing()) {
                return dialogs.get(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog shown; host calls " + hostCalls);
    }

    private void awaitEnd(ApplicationManager manager) throws Exception {
        for (int i = 0; i < 500 && manager.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the module thread must end; host calls " + hostCalls, manager.isAlive());
    }

    private static String text(MessageDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.theme_dialog_message)).getText().toString();
    }

    @Test
    public void missingKeyFailsTheInitAppQuietlyAndReachesTheMainPage() throws Exception {
        awaitEnd(start(null));

        assertEquals(ModuleResult.ResultCode.ERROR, startup.getResult().getCode());
        assertEquals(0, dialogs.size());
        assertEquals("[progress true, runAfterDelay, mainPage, progress false]", hostCalls.toString());
    }

    @Test
    public void rejectedOptionalUpgradeLetsTheRunGoOn() throws Exception {
        compatibility = "SHOULD_UPGRADE";
        ApplicationManager manager = start("0123456789abcdef");

        MessageDialog upgrade = awaitDialog();
        assertEquals("Version 2 is out", text(upgrade));
        assertTrue(manager.isAlive());
        upgrade.findViewById(R.id.theme_dialog_positive).performClick();
        awaitEnd(manager);

        assertFalse(upgrade.isShowing());
        assertEquals(ModuleResult.ResultCode.OK, startup.getResult().getCode());
        assertEquals(1, dialogs.size());
        assertTrue(hostCalls.toString(), hostCalls.contains("mainPage"));
        assertFalse(hostCalls.contains("finish"));
    }

    @Test
    public void blacklistedDeviceShowsTheBlockAndQuits() throws Exception {
        compatibility = "NOT_COMPATIBLE";
        ApplicationManager manager = start("0123456789abcdef");

        MessageDialog blocked = awaitDialog();
        assertEquals("Version 2 is out", text(blocked));
        blocked.findViewById(R.id.theme_dialog_positive).performClick();
        for (int i = 0; i < 100 && !hostCalls.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertTrue(hostCalls.toString(), hostCalls.contains("finish"));
        // The module keeps waiting in the finished app; the interrupt ends the test's thread.
        manager.interrupt();
        awaitEnd(manager);
    }

    @Test
    public void launchReachingTheNpsLimitOpensTheNpsSurvey() throws Exception {
        awaitEnd(start("0123456789abcdef"));
        PrefsHelper.putInt(activity, "com.welvelia.android.applicationmanager.nps.y", 2);
        awaitEnd(start("0123456789abcdef"));
        for (int i = 0; i < 800 && !hostCalls.contains("nps"); i++) {
            Thread.sleep(10);
        }

        assertTrue(hostCalls.toString(), hostCalls.contains("nps"));
        assertFalse(hostCalls.contains("feedback"));
    }
}
