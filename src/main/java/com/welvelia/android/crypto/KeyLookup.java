package com.welvelia.android.crypto;

import com.welvelia.android.identity.ContextHolder;

/**
 * Encapsulation to return key securely
 *
 */
public final class KeyLookup extends ContextHolder {

    /**
     *
     * @param paramName: short param ref, if not recognized return null.
     */
    public static String lookup(String paramName) {
        String key = null;
        try {
            switch (paramName.hashCode()) {
                case 81362:
                    key = decryptValue("C3C72DC2D74C265BB6B03CA3FBAE222E");
                    break;
                case 2521408:
                    key = decryptValue("EA1F72F0FB8B95213C7E60A0C95F827311AB6A8D80A1F8C85B4D758EA78956E7DDFF8E26C0A485827C19C431BF7A04FF");
                    break;
            }
        } catch (final Exception ignore) {
        }
        return key;
    }

    protected KeyLookup() {
        super(null);
        //nothing to do
    }

}
