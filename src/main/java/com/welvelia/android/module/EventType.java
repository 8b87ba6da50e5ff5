/*
 * Wraps a string as an event key, ordered by that string; the document's listeners match events by
 * reference.
 */
package com.welvelia.android.module;

public final class EventType implements Comparable {

    private String value;

    public EventType(String string) {
        value = string;
    }

    protected final String getValue() {
        return value;
    }

    @Override
    public final int compareTo(Object o) {
        // Fails with ClassCastException for non-EventType input.
        EventType value1 = (EventType) o;
        return value.compareTo(value1.value);
    }

    @Override
    public final String toString() {
        return value;
    }
}
