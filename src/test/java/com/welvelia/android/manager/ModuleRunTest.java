package com.welvelia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;
import com.welvelia.android.appmanager.modules.InitialCheckModule;
import com.welvelia.android.appmanager.modules.StartupModule;
import com.welvelia.android.appmanager.modules.TechChannelsModule;
import com.welvelia.android.appmanager.modules.UpgradeModule;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.manager.module.impl.WifiReconnexionModule;
import com.welvelia.android.module.EventType;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleListener;
import com.welvelia.android.module.ModuleProvider;
import com.welvelia.android.module.ModuleResult;
import com.welvelia.android.module.listener.DefaultModuleListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up run of ApplicationManager through the initial check, the init-app module and the
 * Wi-Fi reconnection, against an init-app server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleRunTest {

    private static final String KEY = "0123456789abcdef";
    private static final String LAUNCHED = "com.welvelia.android.applicationmanagerhas.been.launched";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<EventType> events = Collections.synchronizedList(new ArrayList<EventType>());
    private final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private StartupModule startup;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/initapp/com.example.app/1.2", exchange -> answer(exchange,
                "<initAppResponse><compatibility status=\"OK\"/>"
                + "<npsLimit type=\"NPS\" value=\"4\"/><npsLimit type=\"NPS\" value=\"9\"/></initAppResponse>"));
        server.createContext("/psu/com.example.app/1.2", exchange -> answer(exchange,
                "<channels><channel keyword=\"k1\" inscrit=\"1\" name=\"TECH_ALERTS\" description=\"d\" optinMode=\"0\"/>"
                + "<channel keyword=\"k2\" inscrit=\"1\" name=\"NEWS\" description=\"n\" optinMode=\"1\"/></channels>"));
        server.start();
        System.setProperty("appliscope.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Records the request XML (gzipped, then encrypted with the app-manager key) and answers gzipped. */
    private void answer(com.sun.net.httpserver.HttpExchange exchange, String reply) throws java.io.IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
            byte[] zipped = cipher.doFinal(readAll(exchange.getRequestBody()));
            requests.add(new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(zipped))), "UTF-8"));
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
    public void stopServer() {
        server.stop(0);
        System.clearProperty("appliscope.server.url");
    }

    private ApplicationManager manager(final String key, final Module... more) {
        ModuleProvider provider = new ModuleProvider() {
            public List<Module> createModules(ApplicationManager appContext) {
                List<Module> modules = new ArrayList<Module>();
                modules.add(new InitialCheckModule("initial", null));
                modules.addAll(java.util.Arrays.asList(more));
                startup = new StartupModule("terminal", new DefaultModuleListener() {
                    @Override
                    public void onEvent(EventType event, Object... info) {
                        events.add(event);
                    }
                });
                modules.add(startup);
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
        return new ApplicationManager(ctx, provider, null, null, new ModuleListener() {
            public void onDone() {
                progress.add("done");
            }

            public void onFailure(int percent, Module.ModuleType type, String name) {
                progress.add(percent + " " + name);
            }

            public void onToggle(boolean active) {
            }
        });
    }

    private void runToEnd(ApplicationManager manager) throws Exception {
        manager.start();
        manager.join(10000);
        assertFalse("the module thread must end", manager.isAlive());
        Thread.sleep(300);
    }

    @Test
    public void compatibleDeviceRunsEveryModuleAndRecordsTheLaunch() throws Exception {
        runToEnd(manager(KEY));

        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("appId=\"com.example.app\" appV=\"1.2\""));
        assertEquals(ModuleResult.ResultCode.OK, startup.getResult().getCode());
        assertTrue(events.contains(UpgradeModule.CONNECTIVITY_OK));
        assertTrue(events.contains(UpgradeModule.COMMUNICATION_OK));
        assertFalse(events.contains(UpgradeModule.COMMUNICATION_KO));
        assertEquals("[0 Initialisation ..., 40 initial, 60 terminal, 80 wifi, 100 ..., done]", progress.toString());
        assertTrue(PrefsHelper.getBoolean(ctx, LAUNCHED, false));
        assertEquals(4, PrefsHelper.getInt(ctx, "com.welvelia.android.applicationmanager.nps.x"));
        assertEquals(9, PrefsHelper.getInt(ctx, "com.welvelia.android.applicationmanager.nps.y"));
    }

    @Test
    public void laterLaunchKeepsTheStoredPreferences() throws Exception {
        runToEnd(manager(KEY));
        PrefsHelper.putBoolean(ctx, "alertingEnabled", false);

        runToEnd(manager(KEY));

        assertFalse(PrefsHelper.getBoolean(ctx, "alertingEnabled", true));
        assertTrue(PrefsHelper.getBoolean(ctx, LAUNCHED, false));
    }

    @Test
    public void wifiTurnedOffByTheNetworkCheckIsTurnedBackOnAtTheEnd() throws Exception {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        runToEnd(manager(null));
        assertFalse(wifi.isWifiEnabled());

        ApplicationManager manager = manager(null);
        manager.onWifiDisconnected();
        runToEnd(manager);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void missingKeyFailsTheInitAppWithoutHangingTheRun() throws Exception {
        runToEnd(manager(null));

        assertEquals(0, requests.size());
        assertEquals(ModuleResult.ResultCode.ERROR, startup.getResult().getCode());
        assertTrue(events.contains(UpgradeModule.COMMUNICATION_KO));
        assertFalse(events.contains(UpgradeModule.COMMUNICATION_OK));
        assertTrue(progress.contains("done"));
        assertFalse(PrefsHelper.getBoolean(ctx, LAUNCHED, false));
    }

    @Test
    public void techChannelsAreUnsubscribedThroughTheChannelService() throws Exception {
        runToEnd(manager(KEY, new TechChannelsModule("channels", null)));

        assertEquals(requests.toString(), 3, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("<appDevice appId=\"com.example.app\" appV=\"1.2\""));
        assertFalse(requests.get(0), requests.get(0).contains("<channels>"));
        assertTrue(requests.get(1), requests.get(1).contains("<channel keyword=\"k1\" inscrit=\"0\" />"));
        assertTrue(requests.get(1), requests.get(1).contains("<channel keyword=\"k2\" inscrit=\"1\" />"));
        assertTrue(PrefsHelper.getBoolean(ctx, "com.welvelia.android.sea.chan.init", false));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
