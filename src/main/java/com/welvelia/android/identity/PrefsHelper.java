/*
 * Typed get and put wrappers over PrefsBase: ints, longs and booleans are stored as their text
 * forms in one of the two encrypted files and parsed back on read. putVerifiedString and
 * getVerifiedValue bind a persistent value to the device and user ids current at write time, saved
 * under key_dId and key_sId. On read they return the value only if the ids current now match. Ids
 * come from DeviceIdentity and UserIdentity, and each lookup is retried once after an
 * IdentityException.
 */
package com.welvelia.android.identity;

import android.content.Context;

/**
 * Each value is stored as an encrypted string. "com.welvelia.android.prefs" holds ordinary values, and
 * "com.welvelia.android.prefs.persistent" holds values that only a clear of that file, or removal by
 * key, wipes.
 */
public final class PrefsHelper extends PrefsBase {

    public static final int getInt(final Context ctx, final String key) {
        final String value = getEncryptedString(ctx, "com.welvelia.android.prefs", key, Integer.toString(0));
        // Missing gives "0". A value that fails to decrypt gives null, and parseInt then throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    public static final void putInt(final Context ctx, final String key, final int value) {
        putEncryptedString(ctx, "com.welvelia.android.prefs", key, Integer.toString(value));
    }

    public static final long getLong(final Context ctx, final String key) {
        // Reads the persistent file, so it pairs with putPersistentLong. A value from putLong is
        // read back through getLongOrDefault.
        final String value = getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", key, Long.toString(0));
        return Long.parseLong(value);
    }

    public static final void putLong(final Context ctx, final String key, final long value) {
        // Writes the ordinary file, which clearPrefsOptionally always wipes.
        putEncryptedString(ctx, "com.welvelia.android.prefs", key, Long.toString(value));
    }

    public static final void putPersistentLong(final Context ctx, final String key, final long value) {
        putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", key, Long.toString(value));
    }

    public static final long getLongOrDefault(final Context ctx, final String key, final long def) {
        final String value = getEncryptedString(ctx, "com.welvelia.android.prefs", key, Long.toString(def));
        return Long.parseLong(value);
    }

    public static final String getString(final Context ctx, final String key, final String def) {
        return getEncryptedString(ctx, "com.welvelia.android.prefs", key, def);
    }

    public static final void putString(final Context ctx, final String key, final String value) {
        putEncryptedString(ctx, "com.welvelia.android.prefs", key, value);
    }

    public static final String getPersistentString(final Context ctx, final String key, final String def) {
        return getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", key, def);
    }

    public static final void putPersistentString(final Context ctx, final String key, final String value) {
        putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", key, value);
    }

    public static final boolean getBoolean(final Context ctx, final String key, final boolean def) {
        final String value = getEncryptedString(ctx, "com.welvelia.android.prefs", key, Boolean.toString(def));
        // parseBoolean yields true only for "true" in any case. Any other text or a null from a
        // failed decrypt yields false.
        return Boolean.parseBoolean(value);
    }

    public static final void putBoolean(final Context ctx, final String key, final boolean value) {
        putEncryptedString(ctx, "com.welvelia.android.prefs", key, Boolean.toString(value));
    }

    public static final void clearAllPrefs(Context ctx) {
        clearPrefs(ctx, "com.welvelia.android.prefs");
        clearPrefs(ctx, "com.welvelia.android.prefs.persistent");
    }

    /**
     * Clears the standard prefs at once, and the persistent ones too when force is set.
     */
    public static final void clearPrefsOptionally(final Context ctx, final boolean force) {
        // The ordinary file is always cleared synchronously; the persistent file is cleared only
        // when force is set.
        clearPrefsNow(ctx, "com.welvelia.android.prefs");
        if (force) {
            clearPrefsNow(ctx, "com.welvelia.android.prefs.persistent");
        }
    }

    public static final void removeKeys(Context ctx, String... keys) {
        removeEncryptedKeys(ctx, "com.welvelia.android.prefs", keys);
    }

    public static final void removePersistentKeys(Context ctx, String... keys) {
        removeEncryptedKeys(ctx, "com.welvelia.android.prefs.persistent", keys);
    }

    public static final void removePersistentKeysNow(Context ctx, String... keys) {
        removeEncryptedKeysNow(ctx, "com.welvelia.android.prefs.persistent", keys);
    }

    /**
     * A spoof check inside DeviceIdentity clears its cache and stored ids before throwing, so the
     * retry usually records the current ids and succeeds. A second failure returns null.
     */
    private final static String getDeviceIdSafe(Context ctx) {
        String currDeviceId = null;
        try {
            currDeviceId = DeviceIdentity.getDeviceId(ctx);
        } catch (IdentityException e) {
            try {
                currDeviceId = DeviceIdentity.getDeviceId(ctx);
            } catch (IdentityException e1) {
                // not fatal
            }
        }
        return currDeviceId;
    }

    /**
     * Same retry as getDeviceIdSafe. UserIdentity removes its stored ids on a mismatch, so the
     * second call stores the current subscriber id.
     */
    private final static String getUserIdSafe(Context ctx) {
        String currUserId = null;
        try {
            currUserId = UserIdentity.getUserId(ctx);
        } catch (IdentityException e) {
            try {
                currUserId = UserIdentity.getUserId(ctx);
            } catch (IdentityException e1) {
                // not fatal
            }
        }
        return currUserId;
    }

    /**
     * The three entries are written in separate commits. A null id makes its entry removed instead
     * of stored, which later makes getVerifiedValue reject the value.
     */
    public final static void putVerifiedString(Context ctx, String key, String theValue) {
        putPersistentString(ctx, key, theValue);
        putPersistentString(ctx, key + "_dId", getDeviceIdSafe(ctx));
        putPersistentString(ctx, key + "_sId", getUserIdSafe(ctx));
    }

    /**
     * Retrieves a value, but only if the currently persisted device and subscriber IDs are the same as the stored ones.
     *
     * @param key Preferences key.
     * @return Value pointed by key if verified, null otherwise.
     */
    public final static String getVerifiedValue(Context ctx, String key) {
        String theValue;
        try {
            theValue = getPersistentString(ctx, key, null);

            String pDId = getPersistentString(ctx, key + "_dId", null);
            String pSId = getPersistentString(ctx, key + "_sId", null);
            String cDId = getDeviceIdSafe(ctx);
            String cSId = getUserIdSafe(ctx);

            // Comparison ignores case, so stored "ABC" matches current "abc". A null current id
            // always rejects, even if the stored one is also null.
            if (cDId == null || !cDId.equalsIgnoreCase(pDId) ||
                    cSId == null || !cSId.equalsIgnoreCase(pSId)) {
                theValue = null;
            }
        } catch (Exception e) {
            // Any exception wipes the value together with its two id entries, so later reads also
            // return null.
            removeIdentityKeys(ctx, key);
            theValue = null;
        }
        return theValue;
    }

    /**
     * Removes the given persistent keys, along with the keys suffixed for the device and
     * subscriber ids they were stored with.
     *
     * @param ctx  Context to use
     * @param keys keys to wipe
     */
    public static final void removeIdentityKeys(Context ctx, String... keys) {
        // Each key removes three entries: the value, its _dId and its _sId, in one commit per key.
        for (final String key : keys) {
            removeEncryptedKeys(ctx, "com.welvelia.android.prefs.persistent", key, key + "_dId", key + "_sId");
        }
    }
}
