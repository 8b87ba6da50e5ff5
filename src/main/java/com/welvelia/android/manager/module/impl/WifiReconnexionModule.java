package com.welvelia.android.manager.module.impl;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.welvelia.android.module.Module;

/**
 * Last module of the start-up run: turns Wi-Fi back on when the network check turned it off.
 */
public final class WifiReconnexionModule extends Module {

    public enum LaunchPolicy {
        ALWAYS
    }

    public WifiReconnexionModule(String name, LaunchPolicy policy) {
        super(ModuleType.APP_MANAGER_WIFI_MODULE, 1, name, null);
    }

    @Override
    public boolean checkPreconditions() {
        return getAppContext().isWifiDisconnected();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void performAction() {
        WifiManager wifi = (WifiManager) getAppContext().getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }
}
