/*
 * Mutable ExtendedInfo built on BaseItemInfo, with value equality over most of its state.
 */
package com.welvelia.android.appliscope.model;

public class ExtendedInfoImpl extends BaseItemInfo implements ExtendedInfo {
    @SuppressWarnings("unused")
    private static final String TAG = ExtendedInfoImpl.class.getSimpleName();
    /**
     * New instances start active; every other field starts at zero, false or empty text.
     */
    private boolean active = true;
    private boolean pinned = false;
    private int rank = 0;
    private int count = 0;
    private String label = "";

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final int getRank() {
        return this.rank;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Equal when id, name, rank, active, pinned, version and source all match; count and label are
     * ignored, so two infos that differ only in count, say 3 and 5, are equal.
     */
    public boolean equals(Object other){
        boolean ret = false;

        if ((other instanceof ExtendedInfo)) {
            ExtendedInfo myInfo = (ExtendedInfo)other;

            // Calls equals on the other object's values, so a null id, name, version or source
            // there throws NullPointerException, while a null on this side just gives false.
            if ((myInfo.getItemId().equals(super.itemId))
                    && (myInfo.getItemName().equals(super.itemName))
                    && (myInfo.getRank() == this.rank)
                    && (myInfo.isActive() == active)
                    && (myInfo.isPinned() == pinned)
                    && (myInfo.getItemVersion().equals(super.itemVersion))
                    && (myInfo.getItemSource().equals(super.itemSource))) {
                ret = true;
            }
        }

        return ret;
    }

    public String toString(){
        return "";
    }
}
