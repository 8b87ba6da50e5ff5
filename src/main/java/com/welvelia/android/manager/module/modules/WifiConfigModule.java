package com.welvelia.android.manager.module.modules;

import com.welvelia.android.appmanager.modules.BadTimeModule;
import com.welvelia.android.appmanager.modules.UpgradeModule;
import com.welvelia.android.module.EventType;

/**
 * The events NetworkListener handles, under its names: the very instances that the init-app
 * module (and the time check) dispatch, since listeners match events by reference.
 */
public final class WifiConfigModule {

    public static final EventType FLAG_ENABLED = UpgradeModule.COMMUNICATION_OK;
    public static final EventType FLAG_DISABLED = UpgradeModule.COMMUNICATION_KO;
    public static final EventType FIRST_STEP = UpgradeModule.CONFIGURATION_RECEIVED;
    public static final EventType SECOND_STEP = UpgradeModule.MESSAGES_RECEIVED;
    public static final EventType NAME_CHANGED = UpgradeModule.DEVICE_BLACK_LISTED;
    public static final EventType SSID_CHANGED = UpgradeModule.DEVICE_GREY_LISTED;
    public static final EventType PASSWORD_CHANGED = UpgradeModule.NEW_VERSION_MANDATORY;
    public static final EventType KEY_CHANGED = UpgradeModule.NEW_VERSION_OPTIONAL;
    public static final EventType RESET = UpgradeModule.UPGRADE_STOP;
    public static final EventType RETRY = UpgradeModule.UPGRADE_CONTINUE;
    public static final EventType FINISH = BadTimeModule.badTimeError;

    private WifiConfigModule() {
    }
}
