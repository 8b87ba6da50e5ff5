/*
 * Wraps a string naming a module, ordered by that string; compareTo fails on a non-ModuleName
 * argument or a null value.
 */
package com.welvelia.android.module;

public class ModuleName implements Comparable {

    private String value;

    public ModuleName(String string) {
        value = string;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public int compareTo(Object o) {
        ModuleName that = (ModuleName) o;
        return this.value.compareTo(that.value);
    }

    @Override
    public String toString() {
        return value;
    }
}
