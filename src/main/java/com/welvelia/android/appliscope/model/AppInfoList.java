/*
 * BaseList of AppInfo items: addAppInfos returns true when incoming items replaced equal ones, and
 * offset 0 replaces the whole list.
 */
package com.welvelia.android.appliscope.model;

public final class AppInfoList extends BaseList {

    public final boolean addAppInfos(AppInfo[] appInfos, int offset, boolean ordered) {
        return super.addItems(appInfos, offset, ordered);
    }

    public final AppInfo[] getAppInfos() {
        return super.toArray(new AppInfo[this.size()]);
    }
}
