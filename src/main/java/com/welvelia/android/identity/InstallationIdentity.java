/*
 * Supplies one random UUID per installation. The first call reads it from the persistent encrypted
 * prefs, or generates and stores a new one; later calls return the static copy. Synchronization
 * keeps concurrent first calls in one process from creating different ids.
 */
package com.welvelia.android.identity;

import android.content.Context;

import java.util.UUID;

/**
 * Access application installation identifier.
 */
public final class InstallationIdentity extends PrefsBase {

    private static String installationId = null;

    public synchronized static String getInstallationId(Context ctx) {
        if (installationId == null) {
            installationId = getEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "Installation.ID", null);
            if (installationId == null) {
                installationId = UUID.randomUUID().toString();
                putEncryptedString(ctx, "com.welvelia.android.prefs.persistent", "Installation.ID", installationId);
            }
        }
        return installationId;
    }
}
