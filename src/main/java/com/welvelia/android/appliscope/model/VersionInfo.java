/*
 * Item with a numeric version code beside BaseItemInfo's text version.
 */
package com.welvelia.android.appliscope.model;

public class VersionInfo extends BaseItemInfo {
    private static final String TAG = VersionInfo.class.getSimpleName();
    protected long versionCode = 0;

    public final Long getVersionCode() {
        return this.versionCode;
    }

    /**
     * Unboxes the argument, so null throws NullPointerException.
     */
    public final void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }
}
