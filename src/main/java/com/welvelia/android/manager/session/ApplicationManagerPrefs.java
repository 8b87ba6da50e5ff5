package com.welvelia.android.manager.session;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welvelia.android.compat.hardware.TelephonyChecker;
import com.welvelia.android.appmanager.modules.ApplicationListModule;
import com.welvelia.android.appmanager.modules.ModuleState;
import com.welvelia.android.tools.net.ConnectivityHelper;
import com.welvelia.android.identity.PrefsHelper;

/**
 * The manager prefs file for telephony configuration and session persistence
 */
public final class ApplicationManagerPrefs {

    /**
     * Prefix of the manager prefs keys
     */
    public static final String APPLICATION_MANAGER_QDDM = "com.welvelia.android.applicationmanager";

    /**
     * Whether the application has been launched
     */
    final static String LAUNCHED = APPLICATION_MANAGER_QDDM + "has.been.launched";

    /**
     * The SIM serial number of the last persisted session
     */
    final static String SIM_ID = APPLICATION_MANAGER_QDDM + "sim.card.id";

    /**
     * Optional popup number of occurrences
     */
    final static String POPUP_COUNT = APPLICATION_MANAGER_QDDM + "nb.optional.popup";

    /**
     * Persistent credentials
     */
    final static String POPUP_LOGIN = APPLICATION_MANAGER_QDDM + ".ags.login";
    /**
     * Unlike LAUNCHED and SIM_ID, these keys have a dot after the prefix. Stored data depends on
     * the exact strings.
     */
    final static String POPUP_PASSWORD = APPLICATION_MANAGER_QDDM + ".ags.password";

    /**
     * NPS counters
     */
    final static String NPS_ACCEPTED = APPLICATION_MANAGER_QDDM + ".nps.x";
    final static String NPS_REFUSED = APPLICATION_MANAGER_QDDM + ".nps.y";

    /**
     * The last used version of the application
     */
    final static String PREVIOUS_VERSION = APPLICATION_MANAGER_QDDM + "last.used.version";

    /**
     * Compares the current SIM id, real or a fake marker, with the persisted one. isEnabled is
     * always true. isVisible is true only on a first launch or an unresolved SIM change.
     */
    public final static ModuleState loadSessionState(Context aContext) {
        boolean localDoesTelephony = TelephonyChecker.isTelephonySupported(aContext);

        String realImsi;
        // Every special device case is reported under a fake serial number
        final TelephonyManager tmgr = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The fallbacks run in order and the first match wins. realImsi is never null after this
        // block.
        if (tmgr != null) {
            realImsi = tmgr.getSimSerialNumber();
            if (realImsi == null) {
                // A ready SIM with no readable serial counts as the generic fake.
                if (tmgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    realImsi = "fake-sim-serial-number";
                }
            }

            if (realImsi == null) {
                if (!localDoesTelephony) {
                    realImsi = "fake-sim-serial-number-no-telephony-support";
                }
            }

            if (realImsi == null) {
                if (localDoesTelephony) {
                    if (tmgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                        realImsi = "fake-sim-serial-number-no-sim-inserted";
                    }
                }
            }
            if (realImsi == null) {
                realImsi = "fake-sim-serial-number";
            }
        } else {
            realImsi = "fake-sim-serial-number-no-telephony-service";
        }

        // Both the stored id and the launched flag are required. If either is missing, this is
        // treated as an initial launch.
        String imsi = PrefsHelper.getString(aContext, SIM_ID, null);
        boolean launched = PrefsHelper.getBoolean(aContext, LAUNCHED, false);
        // Provide the full state
        ModuleState result = new ModuleState();

        if (launched && imsi != null) {
            // No SIM card change since the last persist
            if (imsi.equals(realImsi)) {
                result.isEnabled = true;
                result.label = realImsi;
                result.isVisible = false;
                result.isPending = false;
            }
            // Case when its a fake device
            else if (realImsi != null && realImsi.equals("fake-sim-serial-number")) {
                result.isEnabled = true;
                result.label = realImsi;
                result.isVisible = false;
                result.isPending = false;
            }
            // Case when its a fake device that gets a SIM inserted
            else if (imsi.equals("fake-sim-serial-number") && realImsi != null && realImsi != "fake-sim-serial-number") {
                result.isEnabled = true;
                result.label = realImsi;
                result.isVisible = false;
                result.isPending = true;
            }
            // SIM changed, keep the persisted one when the helper allows it
            else if (ConnectivityHelper.isNetworkAvailable(aContext)) {
                result.isEnabled = true;
                result.label = imsi;
                result.isVisible = false;
                result.isPending = false;
            }
            // SIM changed
            else {
                result.isEnabled = true;
                result.label = realImsi;
                result.isVisible = true;
                result.isPending = true;
            }

        } else {
            // Initial case
            result.isEnabled = true;
            result.label = realImsi;
            result.isVisible = true;
            result.isPending = true;
        }

        return result;
    }

    public final static void saveNpsCounters(Context aContext, int aX, int aY) {
        try {
            // Zero values are skipped, so a stored count is never reset to 0 here. Write errors
            // are swallowed.
            if (aX != 0) {
                PrefsHelper.putInt(aContext, NPS_ACCEPTED, aX);
            }
            if (aY != 0) {
                PrefsHelper.putInt(aContext, NPS_REFUSED, aY);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    public final static void saveLastUsedVersion(Context aContext, String aVersion) {
        if (aVersion != null) {
            PrefsHelper.putString(aContext, PREVIOUS_VERSION, aVersion);
        }
    }

    public final static void resetSession(Context aContext, boolean aForceSimSwap) {
        // This runs with the flag and then again below with false, so the false path always runs.
        PrefsHelper.clearPrefsOptionally(aContext, aForceSimSwap);

        if (!aForceSimSwap) {
            // Remove the stored credentials
            String[] allKeys = new String[]{
                    POPUP_LOGIN,
                    POPUP_PASSWORD,
            };
            for (String k : allKeys) {
                // Each credential key is removed along with its _dId and _sId companion keys. They
                // are kept when aForceSimSwap is true.
                PrefsHelper.removePersistentKeysNow(aContext, k, k + "_dId", k + "_sId");
            }
        }

        PrefsHelper.clearPrefsOptionally(aContext, false);

        if (aContext != null) {
            PrefsHelper.removeIdentityKeys(aContext, "com.welvelia.android.sea.alias");
        }

        ApplicationListModule.clearPrefs(aContext);
    }

    /**
     * Check if the optional popup has been prompted no more than a certain number
     * of time
     *
     * @return true if the notice has been seen lesser times than allowed
     */
    public final static boolean isOptionalPopupDue(Context aContext, String aFrequency) {
        boolean result = true;
        int frequency = -1;
        // A null or unparsable frequency means the popup is always due. With "3", a count of 2 is
        // due and a count of 3 is not.
        if (aFrequency != null) {
            try {
                frequency = Integer.parseInt(aFrequency);
            } catch (NumberFormatException e) {
                return result;
            }

            int count = PrefsHelper.getInt(aContext, POPUP_COUNT);
            // Display the notice until the number of display is reached
            result = count < frequency;
        }
        return result;
    }

    /**
     * @return the stored login and password, or null
     */
    public final static String[] getAgsCredentials(Context aContext) {
        String[] result = null;
        try {
            // Returns null unless both values are present. Any exception also yields null.
            String login = PrefsHelper.getVerifiedValue(aContext, POPUP_LOGIN);
            String password = PrefsHelper.getVerifiedValue(aContext, POPUP_PASSWORD);
            if (login != null && password != null) {
                return new String[]{login, password};
            }
        } catch (Exception e) {
            // Ignored
        }
        return result;
    }

    /**
     * Increments the seen count of the optional popup
     */
    public final static void incrementOptionalPopup(Context aContext) {
        // isOptionalPopupDue compares this count against the frequency.
        PrefsHelper.putInt(aContext, POPUP_COUNT, Integer.valueOf(PrefsHelper.getInt(aContext, POPUP_COUNT)) + 1);
    }
}
