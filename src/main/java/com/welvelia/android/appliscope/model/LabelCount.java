/*
 * Mutable pair of a label and a count; label starts null and count starts 0.
 */
package com.welvelia.android.appliscope.model;

public final class LabelCount {
    private String label;
    private int count;

    public final String getLabel() {
        return this.label;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getCount() {
        return this.count;
    }
}
