/*
 * Adds active and pinned flags, a rank, a count and a label to ItemInfo; ExtendedInfoImpl stores
 * them.
 */
package com.welvelia.android.appliscope.model;

public abstract interface ExtendedInfo extends ItemInfo {
    public abstract boolean isActive();

    public abstract boolean isPinned();

    public abstract int getRank();

    public abstract int getCount();

    public abstract String getLabel();
}
