package com.welvelia.android.appmanager.modules.event;

import com.welvelia.android.appmanager.modules.UpgradeModule;
import com.welvelia.android.module.ModuleName;

/**
 * The dialog answers of the init-app module, under the names its dialogs use: the very
 * instances UpgradeModule compares with ==.
 */
public final class InitModule {

    public static final ModuleName blacklistAcknowledged = UpgradeModule.BLACK_LISTED_NEGATIVE;
    public static final ModuleName unknownDeviceContinue = UpgradeModule.GREY_LISTED_USAGE_POSITIVE;
    public static final ModuleName unknownDeviceQuit = UpgradeModule.GREY_LISTED_USAGE_NEGATIVE;
    public static final ModuleName mandatoryUpdateInstall = UpgradeModule.UPGRADE_MANDATORY_POSITIVE;
    public static final ModuleName mandatoryUpdateQuit = UpgradeModule.UPGRADE_MANDATORY_NEGATIVE;
    public static final ModuleName optionalUpdateInstall = UpgradeModule.UPGRADE_OPTIONAL_POSITIVE;
    public static final ModuleName optionalUpdateReject = UpgradeModule.UPGRADE_OPTIONAL_NEGATIVE;

    private InitModule() {
    }
}
