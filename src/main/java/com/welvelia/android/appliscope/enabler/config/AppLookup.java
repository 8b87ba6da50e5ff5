package com.welvelia.android.appliscope.enabler.config;

import com.welvelia.android.identity.ContextHolder;

public class AppLookup extends ContextHolder {

    private static final String TAG = AppLookup.class.getSimpleName();

    // Returns the stored value for the given key, or null if the key is unknown
    public static String resolveKey(String key) {
        try {
            // Matches on the hash alone, so any key with the same hashCode gets the same value.
            switch (key.hashCode()) {
                case 1285669199:
                    return decryptValue("A250005FF6DC696D3493FF5F6D44DA515A063F6C553E326EA8B716157A48FAA4");
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return null;
    }

    protected AppLookup() {
        super(null);
    }

}
