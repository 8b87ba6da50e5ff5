package com.welvelia.android.tools.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectivityHelperTest {

    private Application app;
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private void activate(int type, int subtype) {
        final NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        connectivity.setNetworkInfo(type, info);
        connectivity.setActiveNetworkInfo(info);
    }

    @Test
    public void wifiAndMobileAreToldApart() {
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        activate(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(ConnectivityHelper.isWifiConnected(app));
        assertFalse(ConnectivityHelper.isMobileConnected(app));
        assertEquals(16, ConnectivityHelper.getNetworkType(app));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        activate(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertFalse(ConnectivityHelper.isWifiConnected(app));
        assertTrue(ConnectivityHelper.isMobileConnected(app));
        assertEquals(5, ConnectivityHelper.getNetworkType(app));
    }

    @Test
    public void twoGBearerIsInsufficientAndThreeGIsNot() {
        activate(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(2, ConnectivityHelper.getNetworkType(app));
        assertFalse(ConnectivityHelper.isBearerSufficient(app));

        activate(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        assertEquals(1, ConnectivityHelper.getNetworkType(app));
        assertFalse(ConnectivityHelper.isBearerSufficient(app));

        activate(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals(3, ConnectivityHelper.getNetworkType(app));
        assertTrue(ConnectivityHelper.isBearerSufficient(app));
    }

    @Test
    public void noActiveNetworkIsNoNetwork() {
        connectivity.setActiveNetworkInfo(null);
        assertFalse(ConnectivityHelper.isNetworkAvailable(app));
        assertFalse(ConnectivityHelper.isConnected(app));
        assertEquals(0, ConnectivityHelper.getNetworkType(app));
    }

    @Test
    public void simCardIsHomePartnerOrOther() {
        final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("20810");
        assertTrue(ConnectivityHelper.isHomeOperatorSim(app));
        assertFalse(ConnectivityHelper.isPartnerSim(app));
        shadowOf(tm).setSimOperator("64710");
        assertFalse(ConnectivityHelper.isHomeOperatorSim(app));
        assertTrue(ConnectivityHelper.isPartnerSim(app));
        shadowOf(tm).setSimOperator("20801");
        assertFalse(ConnectivityHelper.isHomeOperatorSim(app));
        assertFalse(ConnectivityHelper.isPartnerSim(app));
    }
}
