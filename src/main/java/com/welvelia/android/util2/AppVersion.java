/*
 * Parses a version string such as "1.2.3 beta" into numeric major, minor and patch fields plus an
 * optional suffix, and prints them back in that form. Exceptions are swallowed, leaving any field
 * not yet parsed at its default.
 */
package com.welvelia.android.util2;

public final class AppVersion {
    public int major = 0;
    public int minor = 0;
    public int patch = 0;
    public String suffix = "";

    public AppVersion(String version) {
        if (version != null) {
            try {
                String[] parts = version.split(" ");
                switch (parts.length) {
                    // Only exactly one space splits off a suffix, so "1.2 beta rc" stays whole,
                    // minor fails to parse and all numbers stay 0.
                    case 2:
                        suffix = parts[1];
                        version = parts[0];
                        break;
                    default:
                        break;
                }

                String[] numbers = version.split("\\.");
                switch (numbers.length) {
                    default:
                        suffix = numbers[3];
                    case 3:
                        patch = Integer.parseInt(numbers[2]);
                    case 2:
                        minor = Integer.parseInt(numbers[1]);
                    case 1:
                        major = Integer.parseInt(numbers[0]);
                    case 0:
                        break;
                }
            }
            catch (Exception e) {
                //ignore
            }
        }
    }

    @Override
    public final String toString() {
        if (suffix.length() > 0) {
            return new StringBuilder().append(major).append(".").append(minor).append(".").append(patch).append(" ").append(suffix).toString();
        }
        else {
            return new StringBuilder().append(major).append(".").append(minor).append(".").append(patch).toString();
        }
    }
}
