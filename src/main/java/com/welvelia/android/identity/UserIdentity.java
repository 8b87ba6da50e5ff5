package com.welvelia.android.identity;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Access unique identifiers for this user.
 */
public final class UserIdentity extends PrefsBase {

    /**
     * Cached user ids.
     */
    private static UserIds cachedIds = new UserIds();

    /**
     * Fill our cache with user ids.
     *
     * @param ctx Context to use for collecting ids
     * @throws IdentityException thrown if there was a problem while collecting ids.
     */
    private synchronized static UserIds loadUserIds(Context ctx) throws IdentityException {
        // Each field is filled only while null, so repeated calls reuse the static cache.
        if (cachedIds.userId == null) {
            cachedIds.userId = getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "User.ID", null);
        }

        if (cachedIds.subscriberId == null) {
            cachedIds.subscriberId = cachedIds.subscriberId;
            if (cachedIds.subscriberId == null) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Null when no telephony service is available or no subscriber id is reported.
                    cachedIds.subscriberId = telephonyManager.getSubscriberId();
                }

                // only retrieve persistent subscriber id if current one is not available
                UserIds ids = cachedIds;
                UserIds lastIds = cachedIds;
                final String currentSubscriberId = ids.subscriberId;
                final String persistedSubscriberId = getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "User.SID", null);
                // A stored subscriber id that differs from the current one wipes all user ids in
                // memory and in storage, then throws. The next load stores the new id as first
                // seen. installationId is cleared only in memory, and InstallationIdentity returns
                // the same value again.
                if (persistedSubscriberId != null && currentSubscriberId != null && !persistedSubscriberId.equals(currentSubscriberId)) {
                    // when value is non null and doesn't match --> wipe everything
                    cachedIds.userId = null;
                    cachedIds.subscriberId = null;
                    cachedIds.networkId = null;
                    cachedIds.groupId = null;
                    cachedIds.installationId = null;
                    removeEncryptedKeys(ctx, "com.welvelia.android.prefs.persistent", "User.ID", "User.SID", "User.NID", "User.GID");
                    // no fallback in current implementation: if the user id doesn't match,
                    // something wrong is definitely up.

                    throw new IdentityException("value is spoofed");
                } else if (persistedSubscriberId == null && currentSubscriberId != null) {
                    putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "User.SID", currentSubscriberId);
                    lastIds.subscriberId = persistedSubscriberId != null && currentSubscriberId == null
                            ? persistedSubscriberId : currentSubscriberId;
                } else {
                    // When the current id is null and a stored one exists, the stored id is used.
                    lastIds.subscriberId = persistedSubscriberId != null && currentSubscriberId == null
                            ? persistedSubscriberId : currentSubscriberId;
                }
            }
            cachedIds.subscriberId = cachedIds.subscriberId;
        }

        // networkId and groupId always stay null here, so the fallback goes straight from
        // subscriber id to installation id.
        if (cachedIds.networkId == null) {
            cachedIds.networkId = cachedIds.networkId;
            if (cachedIds.networkId == null) {
                cachedIds.networkId = null;
            }
            cachedIds.networkId = cachedIds.networkId;
        }

        if (cachedIds.groupId == null) {
            cachedIds.groupId = cachedIds.groupId;
            if (cachedIds.groupId == null) {
                cachedIds.groupId = null;
            }
            cachedIds.groupId = cachedIds.groupId;
        }

        if (cachedIds.installationId == null) {
            cachedIds.installationId = InstallationIdentity.getInstallationId(ctx);
        }

        // Blank values are skipped. The chosen id is stored under User.ID and kept until the
        // stored user ids are wiped.
        if (cachedIds.userId == null || cachedIds.userId.trim().equalsIgnoreCase("")) {
            if (cachedIds.subscriberId != null && !cachedIds.subscriberId.trim().equalsIgnoreCase("")) {
                cachedIds.userId = cachedIds.subscriberId;
            } else if (cachedIds.networkId != null && !cachedIds.networkId.trim().equalsIgnoreCase("")) {
                cachedIds.userId = cachedIds.networkId;
            } else if (cachedIds.groupId != null && !cachedIds.groupId.trim().equalsIgnoreCase("")) {
                cachedIds.userId = cachedIds.groupId;
            } else if (cachedIds.installationId != null && !cachedIds.installationId.trim().equalsIgnoreCase("")) {
                cachedIds.userId = cachedIds.installationId;
            } else {
                cachedIds.userId = "generic_error_user_id";
            }
            putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "User.ID", cachedIds.userId);
        }

        return cachedIds;
    }

    /**
     * Retrieves the user main identifier.
     * It may be the subscriber id for example.
     *
     * @param ctx Context to use.
     * @return The user unique identifier.
     * @throws IdentityException Thrown if there was a problem while collecting the identifier.
     */
    public static String getUserId(Context ctx) throws IdentityException {
        // Throws when the load detects a changed subscriber id.
        if (cachedIds.userId == null) {
            loadUserIds(ctx);
        }
        return cachedIds.userId;
    }

    /**
     * Container for various user identifiers.
     */
    public static final class UserIds {
        String userId = null;        // this is the reference user identifier that should be used
        String subscriberId = null;
        String networkId = null;
        String groupId = null;
        String installationId = null;
    }
}
