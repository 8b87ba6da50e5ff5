package com.welvelia.android.appliscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.welvelia.android.appliscope.enabler.alerting.AppMgrAlertDialogActivity;
import com.welvelia.android.appliscope.enabler.alerting.AppMgrAlertService;
import com.welvelia.android.appliscope.widget.SFRAppliScopeWidget;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.stubs.CatalogServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alerts, push registration and the widget as the system delivers them: broadcasts to the
 * manifest's receivers, services and activities resolved through the manifest, the app's HTTP
 * pointed at the catalogue stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private CatalogServer server;

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
    }

    @After
    public void stop() throws InterruptedException {
        server.stop();
        // Loads cut short by the stop end before the app's store is closed.
        Thread.sleep(300);
    }

    /** Lets the app's threads and the main looper run until done, for the given tenths of a second at most. */
    private static boolean await(int tenths, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** Delivers a broadcast to the manifest's receiver that takes it, as the system does. */
    public static void deliver(Application app, Intent intent) throws Exception {
        final String name = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    /** Runs the next service the app started, as the manifest resolves its intent. */
    public static Service runStartedService(Application app) throws Exception {
        final Intent intent = shadowOf(app).getNextStartedService();
        final String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
    }

    /**
     * The host's push service: takes the REGISTER intent the app started, if it is among the services
     * started since the last call, and answers the manifest's receiver with a registration id, which
     * the app's registration service handles. Returns that intent, or null when none was sent.
     */
    public static Intent answerRegistration(Application app, String registrationId) {
        try {
            for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.google.android.c2dm.intent.REGISTER".equals(sent.getAction())) {
                    deliver(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                            .addCategory(app.getPackageName()).putExtra("registration_id", registrationId));
                    runStartedService(app);
                    return sent;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A data SMS from the operator's number to port 9876: 7-bit text after the port header. */
    private void receiveSms(String text) throws Exception {
        final byte[] head = HexFormat.of().parseHex("00440B913306000000F0000031500101000000");
        final byte[] data = GsmAlphabet.stringToGsm7BitPackedWithHeader(text, HexFormat.of().parseHex("06050426940000"));
        final byte[] pdu = new byte[head.length + data.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(data, 0, pdu, head.length, data.length);
        deliver(app, new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:9876"))
                .putExtra("pdus", new Object[] {pdu}));
        runStartedService(app);
    }

    /** The ticker text of the alert notification, once posted. */
    private CharSequence notified() throws InterruptedException {
        await(100, () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0).tickerText;
    }

    /** The popup the alert service started, resolved through the manifest and created. */
    private Activity popup() throws Exception {
        await(100, () -> shadowOf(app).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMgrAlertDialogActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(AppMgrAlertDialogActivity.class, intent).setup().get();
    }

    @Test
    public void smsAlertShowsItsNotificationAndPopupOnce() throws Exception {
        final String alert = "{\"lu\":\"appliscope://alert/showapp/104\",\"id\":\"a1\",\"v\":1,\"lm\":\"Torch 2.0 is out.\"}";
        receiveSms(alert);
        assertEquals("Torch 2.0 is out.", notified());
        final Activity popup = popup();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(SFRAppliScopeTest.shownTexts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("Torch 2.0 is out."));
        dialog.findViewById(R.id.theme_dialog_negative).performClick();
        assertTrue(popup.isFinishing());

        notifications.cancelAll();
        receiveSms(alert);
        await(10, () -> false);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void expiredAlertWithOnlyARemoteTextNotifiesTheServersMessageWithoutPopup() throws Exception {
        receiveSms("{\"lu\":\"appliscope://alert/showapp/110\",\"id\":\"r1\",\"v\":1,\"et\":1,\"ra\":\"http://alerts.example/alert/r1\"}");
        assertEquals("Ten more cities in City Maps.", notified());
        assertTrue(popup().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void launchOfAnInstalledAppWithoutLaunchScreenClosesThePopup() throws Exception {
        final PackageInfo torch = new PackageInfo();
        torch.packageName = "com.example.torch";
        torch.applicationInfo = new ApplicationInfo();
        torch.applicationInfo.packageName = torch.packageName;
        shadowOf(app.getPackageManager()).installPackage(torch);
        receiveSms("{\"lu\":\"appliscope://alert/showapp/104\",\"id\":\"a2\",\"v\":1,\"lm\":\"Torch 2.0 is out.\"}");
        notified();
        final Activity popup = popup();
        ShadowDialog.getLatestDialog().findViewById(R.id.theme_dialog_positive).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void pushMessageReachesTheAlertService() throws Exception {
        deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("url", "appliscope://alert/showapp/104").putExtra("view", "p1")
                .putExtra("alert", "Torch 2.0 is out."));
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("com.welvelia.android.applicationmanager.alert.push_ip", false));
        assertTrue(runStartedService(app) instanceof AppMgrAlertService);
    }

    @Test
    public void registrationAnsweredByThePushServiceIsStored() throws Exception {
        Robolectric.buildActivity(SFRAppliScope.class).setup();
        final Intent[] register = new Intent[1];
        await(100, () -> register[0] != null || (register[0] = answerRegistration(app, "reg-1")) != null);
        assertEquals("com.google.android.gsf", register[0].getPackage());
        assertTrue(await(100, () -> "GCM:reg-1".equals(PrefsHelper.getString(app, "ip.reg", null))));
    }

    @Test
    public void widgetRotatesOverTwoApps() throws Exception {
        server.stop();
        server = CatalogServer.startAsProxy("category|1|Games\n"
                + "app|101|Block Puzzle|2013-05-02T09:00:00Z|1||true|T|com.example.blockpuzzle|1|1|5|Fit the blocks.|Rows.\n"
                + "app|102|Space Runner|2013-04-20T12:00:00Z|1||false|O|com.example.spacerunner|1|1|5|Run.|Space.\n");
        final int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SFRAppliScopeWidget.class, R.layout.template_widget);
        final Service service = runStartedService(app);
        final List<String> shown = new ArrayList<String>();
        await(200, () -> {
            final String name = ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                    .findViewById(R.id.widget_app_name)).getText().toString();
            if (!name.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(name))) {
                shown.add(name);
            }
            return shown.size() == 3;
        });
        service.onDestroy();
        assertEquals(List.of("Block Puzzle", "Space Runner", "Block Puzzle"), shown);
    }
}
