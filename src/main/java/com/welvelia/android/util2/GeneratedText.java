/*
 * Produces two fixed strings by character arithmetic, one of ten descending digits and one of
 * sixteen descending hexadecimal characters.
 */
package com.welvelia.android.util2;

public final class GeneratedText {
    private static String primaryText = null;
    private static String secondaryText = null;

    public static String getPrimaryText() {
        return buildText(true);
    }

    public static String getSecondaryText() {
        return buildText(false);
    }

    // construit la chaîne demandée une seule fois puis la met en cache
    private static String buildText(boolean primary) {
        String result;

        if (primary && primaryText != null) {
            result = primaryText;
        }
        else if (!primary && secondaryText != null) {
            result = secondaryText;
        }
        else {
            final char[] buffer = new char[17];
            for (int i = 0; i < 16; ++i) {
                if (primary) {
                    // Primary text puts '9' down to '0' in slots 0 to 9 and spaces after them,
                    // giving "9876543210".
                    if (i <= 9) {
                        buffer[i] = (char) ('9' - i);
                    }
                    else {
                        buffer[i] = ' ';
                    }
                }
                else {
                    // Secondary text puts 'f' down to 'a' in slots 0 to 5, then '9' down to '0',
                    // giving "fedcba9876543210".
                    if (i <= 5) {
                        buffer[i] = (char) ('f' - i);
                    }
                    else {
                        buffer[i] = (char) ('9' - i + 6);
                    }
                }
            }
            result = new String(buffer).trim();
            if (primary) {
                primaryText = result;
            }
            else {
                secondaryText = result;
            }
        }
        return result;
    }
}
