package com.welvelia.android.identity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvelia.android.compat.device.SubscriberIdProvider;
import com.welvelia.android.compat.settings.AndroidIdProvider;

import java.util.Arrays;

/**
 * Access unique identifiers for this device.
 */
public final class DeviceIdentity extends PrefsBase {

    /**
     * Android ids listed here are treated as absent, so they never reach the stored copy or the
     * fallback chain below.
     */
    private static final String[] ignoredAndroidIds = new String[] {
        "9774d56d682e549c"
    };

    private static final String[] ignoredSubscriberIds = new String[] {
    };

    /**
     * Cached device ids.
     */
    private static DeviceIds cachedIds = new DeviceIds();

    /**
     * Cached device model.
     */
    private static String cachedModel = null;

    /**
     * Cached device build display.
     */
    private static String cachedDisplay = null;

    /**
     * Fill our cache with device ids.
     *
     * @param ctx Context to use for collecting ids
     * @throws IdentityException thrown if there was a problem while collecting ids.
     */
    public synchronized static DeviceIds loadIds(Context ctx) throws IdentityException {
        // Each field is filled only while null, so later calls reuse the static cache until
        // clearCache resets it.
        if (cachedIds.persistentId == null) {
            cachedIds.persistentId = getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "Device.ID", null);
        }

        if (cachedIds.telephonyId == null) {
            cachedIds.telephonyId = getTelephonyDeviceId(ctx);
        }

        if (cachedIds.androidId == null) {
            cachedIds.androidId = cachedIds.androidId;
            if (cachedIds.androidId == null) {
                cachedIds.androidId = AndroidIdProvider.getAndroidId(ctx);
                if (Arrays.asList(ignoredAndroidIds).contains(cachedIds.androidId)) {
                    cachedIds.androidId = null;
                }
                // May throw IdentityException and wipe every device id when the fresh value
                // differs from the stored one.
                cachedIds.androidId = resolvePersisted(ctx, "Device.AID", cachedIds.androidId);
            }
            cachedIds.androidId = cachedIds.androidId;
        }

        if (cachedIds.subscriberId == null) {
            cachedIds.subscriberId = cachedIds.subscriberId;
            if (cachedIds.subscriberId == null) {
                cachedIds.subscriberId = SubscriberIdProvider.getSerial();
                if (Arrays.asList(ignoredSubscriberIds).contains(cachedIds.subscriberId)) {
                    cachedIds.subscriberId = null;
                }
                cachedIds.subscriberId = resolvePersisted(ctx, "Device.SID", cachedIds.subscriberId);
            }
            cachedIds.subscriberId = cachedIds.subscriberId;
        }

        if (cachedIds.installationId == null) {
            cachedIds.installationId = InstallationIdentity.getInstallationId(ctx);
        }

        // Fallback order is telephony, Android, subscriber, then installation id, then a fixed
        // string. Blank or whitespace-only values are skipped. The choice is stored under
        // Device.ID, so later loads return it even if the source ids change.
        if (cachedIds.persistentId == null || cachedIds.persistentId.trim().equalsIgnoreCase("")) {
            if (cachedIds.telephonyId != null && !cachedIds.telephonyId.trim().equalsIgnoreCase("")) {
                cachedIds.persistentId = cachedIds.telephonyId;
            } else if (cachedIds.androidId != null && !cachedIds.androidId.trim().equalsIgnoreCase("")) {
                cachedIds.persistentId = cachedIds.androidId;
            } else if (cachedIds.subscriberId != null && !cachedIds.subscriberId.trim().equalsIgnoreCase("")) {
                cachedIds.persistentId = cachedIds.subscriberId;
            } else if (cachedIds.installationId != null && !cachedIds.installationId.trim().equalsIgnoreCase("")) {
                cachedIds.persistentId = cachedIds.installationId;
            } else {
                cachedIds.persistentId = "generic_error_device_id";
            }
            putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "Device.ID", cachedIds.persistentId);
        }

        return DeviceIdentity.cachedIds;
    }

    /**
     * Compares a freshly read id with its stored copy. Differing non-null values clear all device
     * ids and throw. A first non-null value is stored. A null fresh value falls back to the stored
     * one. Example: stored "A" and fresh null gives "A"; stored null and fresh "B" stores and
     * returns "B".
     */
    private final static String resolvePersisted(Context ctx, String prefKey, String theId) throws IdentityException {
        String persisted = getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", prefKey, null);
        if (persisted != null && theId != null && !persisted.equals(theId)) {
            // Clearing before throwing also removes this key's stored copy, so the next load
            // accepts the new value as first seen.
            clearCache(ctx);
            throw new IdentityException(prefKey + " value is spoofed");
        } else if (persisted == null && theId != null) {
            putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", prefKey, theId);
        }

        return (persisted != null && theId == null) ? persisted : theId;
    }

    /**
     * Retrieves the device main identifier.
     * It may be the device IMEI for example.
     *
     * @param ctx Context to use.
     * @return The device unique identifier.
     * @throws IdentityException Thrown if there was a problem while collecting the identifier.
     */
    public static String getDeviceId(Context ctx) throws IdentityException {
        // A failure inside loadIds propagates to the caller, and persistentId stays null until a
        // load succeeds.
        if (cachedIds.persistentId == null) {
            loadIds(ctx);
        }
        return cachedIds.persistentId;
    }

    /**
     * Clears the device main identifier and the cache.
     *
     * @param ctx Context to use.
     */
    public synchronized static void clearCache(Context ctx) {
        cachedIds.persistentId = null;
        cachedIds.telephonyId = null;
        cachedIds.androidId = null;
        cachedIds.subscriberId = null;
        cachedIds.installationId = null;
        // Installation.ID is not removed, so the installation id survives and the next load can
        // fall back to the same UUID.
        removeEncryptedKeys(ctx, "com.welvelia.android.prefs.persistent", "Device.ID", "Device.DID", "Device.AID", "Device.SID");
    }

    /**
     * Retrieves the device telephony identifier.
     *
     * @param ctx Context to use.
     * @return The telephony id
     * @throws IdentityException Thrown if there was a problem while collecting the telephony identifier.
     */
    public synchronized static String getTelephonyDeviceId(Context ctx) throws IdentityException {
        if (cachedIds.telephonyId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service or a null device id, the stored copy is used.
            if (telephonyManager != null) {
                cachedIds.telephonyId = telephonyManager.getDeviceId();
            }
            cachedIds.telephonyId = resolvePersisted(ctx, "Device.DID", cachedIds.telephonyId);
        }
        return cachedIds.telephonyId;
    }

    /**
     * Returns the string representing the device model.
     *
     * @return A String representing the device model.
     */
    public static String getModel() {
        String model;
        if (cachedModel != null) {
            model = cachedModel;
        } else {
            model = Build.MODEL;
            cachedModel = model;
        }
        return model;
    }

    /**
     *  Returns the string representing the device build display.
     *
     * @return A String representing the device build display.
     */
    public static String getBuildDisplay() {
        String display;
        if (cachedDisplay != null) {
            display = cachedDisplay;
        } else if (getModel().equalsIgnoreCase("samsung galaxy") ||
                getModel().equalsIgnoreCase("galaxy")) {
            // For these two model names, matched case-insensitively, the decimal Build.TIME
            // replaces Build.DISPLAY.
            display = Long.valueOf(Build.TIME).toString();
            cachedDisplay = display;
        } else {
            display = Build.DISPLAY;
            cachedDisplay = display;
        }
        return display;
    }

    /**
     * Container for various device identifiers.
     */
    public static final class DeviceIds {
        public String persistentId = null;      // this is the reference device identifier that should be used
        public String telephonyId = null;
        public String androidId = null;
        public String subscriberId = null;
        public String installationId = null;
    }
}
