package com.welvelia.android.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvelia.android.appliscope.AlertsAndWidgetTest;
import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.app.AppManager;
import com.welvelia.android.appmanager.modules.ApplicationListModule;
import com.welvelia.android.appmanager.modules.BadTimeModule;
import com.welvelia.android.appmanager.modules.StartupModule;
import com.welvelia.android.analytics.tracking.SessionTracker;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleProvider;
import com.welvelia.android.module.ModuleResult;
import com.welvelia.android.stubs.CatalogServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start-up run as the app makes it: SFRAppliScope started as the launcher starts it, with the
 * modules of AppManager.createModules. The init-app key stays hidden, so the app's own init-app call
 * fails. Tests of what follows a successful call begin behind the key: the same list and host run
 * again with a test key, against an init-app and channel server on 127.0.0.1; a later launch begins
 * from the state that a recorded launch leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerModuleRunTest {

    private static final String PREFIX = "com.welvelia.android.applicationmanager";

    private static final String KEY = "0123456789abcdef";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String compatibility = "OK";
    private CatalogServer server;
    private HttpServer initApp;
    private SFRAppliScope activity;

    @Before
    public void startServers() throws Exception {
        server = CatalogServer.startAsProxy();
        initApp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        initApp.createContext("/initapp/", exchange -> answer(exchange, "<initAppResponse><compatibility status=\""
                + compatibility + "\" message=\"Version 2 is out\"/><npsLimit type=\"NPS\" value=\"4\"/>"
                + "<npsLimit type=\"NPS\" value=\"9\"/></initAppResponse>"));
        initApp.createContext("/psu/", exchange -> answer(exchange,
                "<channels><channel keyword=\"k1\" inscrit=\"1\" name=\"TECH_ALERTS\" description=\"d\" optinMode=\"0\"/>"
                + "<channel keyword=\"k2\" inscrit=\"1\" name=\"NEWS\" description=\"n\" optinMode=\"1\"/></channels>"));
        initApp.start();
        System.setProperty("appliscope.server.url", "http://127.0.0.1:" + initApp.getAddress().getPort());
    }

    /**
     * The first request recorded with this root element, or "": an earlier test's registration
     * service may still send its sign-up here.
     */
    private String sent(String root) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><" + root + " ")) {
                    return request;
                }
            }
        }
        return "";
    }

    /** Records the request body (gzipped, then encrypted with the key) and answers gzipped. */
    private void answer(HttpExchange exchange, String reply) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
            byte[] zipped = cipher.doFinal(exchange.getRequestBody().readAllBytes());
            requests.add(new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            requests.add("undecryptable");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(body)) {
            gz.write(reply.getBytes("ISO-8859-1"));
        }
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body.toByteArray());
        }
    }

    @After
    public void stopServers() throws InterruptedException {
        initApp.stop(0);
        System.clearProperty("appliscope.server.url");
        server.stop();
        // Loads cut short by the stop end before the app's store is closed.
        Thread.sleep(300);
    }

    /** Starts the app, then lets its threads and the main looper run until the condition holds. */
    private void start(BooleanSupplier until) throws Exception {
        activity = Robolectric.buildActivity(SFRAppliScope.class).setup().get();
        await(until);
    }

    /**
     * Starts the app and lets its own run go through the first launch to the main page, and on to
     * the push module, whose sign-up stops at the hidden key.
     */
    private void startApp() throws Exception {
        start(() -> ShadowToast.showedToast(ctx.getString(R.string.module_first_launch_toast)) && mainPage());
        dialog(ctx.getString(R.string.pusherror_service_not_available));
    }

    /** The app's module list and host with the key given: its init-app calls reach the server above. */
    private ApplicationManager keyed() {
        final AppManager app = new AppManager(activity);
        return new ApplicationManager(ctx, new ModuleProvider() {
            public List<Module> createModules(ApplicationManager manager) {
                return app.createModules(manager);
            }

            public String getAppManagerKey() {
                return KEY;
            }

            public String getApplicationPackageName() {
                return app.getApplicationPackageName();
            }

            public String getApplicationVersion() {
                return app.getApplicationVersion();
            }

            public InitMode getInitMode() {
                return app.getInitMode();
            }
        }, null, null, app);
    }

    /** Lets the app run until the condition holds, its push registrations answered as the host's push service does. */
    private void await(BooleanSupplier until) throws Exception {
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            AlertsAndWidgetTest.answerRegistration((Application) ctx, "reg-1");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(until.getAsBoolean());
    }

    private void runToEnd(ApplicationManager run) throws Exception {
        run.start();
        await(() -> !run.isAlive());
    }

    private static ModuleResult.ResultCode result(ApplicationManager run) throws Exception {
        return ((StartupModule) run.getModule(StartupModule.class)).getResult().getCode();
    }

    private boolean mainPage() {
        return "/new".equals(activity.getContentHelper().getCurrentPageName());
    }

    /** Waits for the showing dialog with this message: a run of an earlier start may show its own besides. */
    private Dialog dialog(String message) throws Exception {
        final Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                TextView text = shown.findViewById(R.id.theme_dialog_message);
                if (shown.isShowing() && text != null && message.contentEquals(text.getText())) {
                    found[0] = shown;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Makes this launch a later one: the launch recorded with the SIM id the device reports. */
    private void recordLaunch() {
        PrefsHelper.putBoolean(ctx, PREFIX + "has.been.launched", true);
        PrefsHelper.putString(ctx, PREFIX + "sim.card.id", "fake-sim-serial-number");
    }

    @Test
    public void firstLaunchRunsTheAppsModulesOnToTheToast() throws Exception {
        startApp();
        assertEquals("", sent("initApp"));

        ApplicationManager run = new ApplicationManager(ctx, new AppManager(activity), null, null, null);
        assertTrue(run.getModule(ApplicationListModule.class) instanceof ApplicationListModule);
        assertTrue(run.getModule(BadTimeModule.class) instanceof BadTimeModule);
    }

    @Test
    public void upgradeKeepsTheNewVersion() throws Exception {
        PrefsHelper.putString(ctx, PREFIX + "last.used.version", "0.9");

        startApp();

        assertEquals("1.0", PrefsHelper.getString(ctx, PREFIX + "last.used.version", null));
    }

    @Test
    public void keptAdOfTheInterstitialSpotIsShownAndItsClickOpensItsLink() throws Exception {
        try (OutputStream out = ctx.openFileOutput("pub867.json", Context.MODE_PRIVATE)) {
            out.write(("{\"id\":\"a7\",\"type\":\"INTERSTITIAL_BANNER\",\"link\":\"http://ads.example/a7\",\"expire_tic\":"
                    + (System.currentTimeMillis() + 3600000) + "}").getBytes("UTF-8"));
        }
        try (OutputStream out = ctx.openFileOutput("pub867.png", Context.MODE_PRIVATE)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        startApp();
        await(() -> activity.findViewById(R.id.inter_pub_banner).getVisibility() == View.VISIBLE);
        assertTrue(((ImageButton) activity.findViewById(R.id.banner_close_btn)).getDrawable() != null);
        activity.findViewById(R.id.static_banner).performClick();

        assertEquals("http://ads.example/a7", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterLaunchKeepsThePreferencesAndReachingTheNpsLimitOpensTheSurveyWhoseStoreButtonOpensTheStore() throws Exception {
        recordLaunch();
        PrefsHelper.putInt(ctx, PREFIX + ".nps.y", 1);
        PrefsHelper.putBoolean(ctx, "alertingEnabled", false);

        start(() -> true);
        Dialog nps = dialog(ctx.getString(R.string.nps_description));
        nps.findViewById(R.id.theme_dialog_negative).performClick();

        assertFalse(nps.isShowing());
        assertFalse(PrefsHelper.getBoolean(ctx, "alertingEnabled", true));
        assertEquals(ctx.getString(R.string.nps_store_details_uri, ctx.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The run goes on past the survey, to the push module's stop at the hidden key.
        dialog(ctx.getString(R.string.pusherror_service_not_available));
    }

    /** The network check's stops as the app meets them: each shows its message, whose Quit ends the app. */
    @Test
    public void networkCheckStopsWithoutNetworkInAirplaneModeAndRoamingWithoutData() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        expectStop(R.string.event_no_network);

        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        expectStop(R.string.event_no_net_plane_mode);

        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        expectStop(R.string.event_roaming);
    }

    private void expectStop(int message) throws Exception {
        ShadowDialog.reset();
        start(() -> true);
        Dialog stop = dialog(ctx.getString(message));
        stop.findViewById(R.id.theme_dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void successfulInitAppRecordsTheLaunchTheNpsLimitsAndTheChannels() throws Exception {
        startApp();
        ApplicationManager run = keyed();
        runToEnd(run);

        assertEquals(ModuleResult.ResultCode.OK, result(run));
        String sent = requests.toString();
        assertTrue(sent, sent("initApp").contains("appId=\"" + ctx.getPackageName() + "\" appV=\"1.0\""));
        assertTrue(sent, sent.contains("<channel keyword=\"k1\" inscrit=\"0\" /><channel keyword=\"k2\" inscrit=\"1\" />"));
        assertTrue(PrefsHelper.getBoolean(ctx, PREFIX + "has.been.launched", false));
        assertEquals(4, PrefsHelper.getInt(ctx, PREFIX + ".nps.x"));
        assertEquals(9, PrefsHelper.getInt(ctx, PREFIX + ".nps.y"));
    }

    @Test
    public void storedSessionsGoWithTheAppListModulesCall() throws Exception {
        startApp();
        SessionTracker tracker = new SessionTracker(ctx);
        tracker.startSession("manual");
        tracker.recordElement("view", "home", "1");
        tracker.endSession();

        assertTrue(keyed().getStorage().performInitApp(null, false, false, true));

        assertTrue(sent("initApp"), sent("initApp").contains("trigger=\"manual\""));
        assertTrue(sent("initApp"), sent("initApp").contains("<e type=\"view\" k=\"home\" v=\"1\""));
    }

    @Test
    public void rejectedOptionalUpgradeLetsTheRunGoOn() throws Exception {
        compatibility = "SHOULD_UPGRADE";
        startApp();
        ApplicationManager run = keyed();
        run.start();

        Dialog upgrade = dialog("Version 2 is out");
        upgrade.findViewById(R.id.theme_dialog_positive).performClick();
        await(() -> !run.isAlive());

        assertEquals(ModuleResult.ResultCode.OK, result(run));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blacklistedDeviceShowsTheBlockAndQuits() throws Exception {
        compatibility = "NOT_COMPATIBLE";
        startApp();
        ApplicationManager run = keyed();
        run.start();

        dialog("Version 2 is out").findViewById(R.id.theme_dialog_positive).performClick();

        assertTrue(activity.isFinishing());
        // The module keeps waiting in the finished app: the interrupt lets the run go on to its end
        // here, so that its later modules don't run during another test.
        run.interrupt();
        await(() -> !run.isAlive());
    }

    @Test
    public void wifiTurnedOffByTheNetworkCheckIsTurnedBackOnAtTheEndAndOnlyThen() throws Exception {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        startApp();
        assertFalse(wifi.isWifiEnabled());

        ApplicationManager run = keyed();
        run.onWifiDisconnected();
        runToEnd(run);
        assertTrue(wifi.isWifiEnabled());
    }
}
