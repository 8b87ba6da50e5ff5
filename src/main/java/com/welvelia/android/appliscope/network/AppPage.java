package com.welvelia.android.appliscope.network;

import com.welvelia.android.appliscope.model.AppInfo;

/**
 * Page of applications in the context of pagination
 */
public final class AppPage {
    /**
     * List of application in current page
     */
    private AppInfo[] apps;

    /**
     * Flag denoting if more pages are available
     */
    private boolean hasMore;

    /**
     * Timestamp for specific calls (new apps)
     */
    private long timestamp;

    /**
     * Generate the page
     *
     * @param apps    list of applications
     * @param hasMore paging parameter
     */
    public AppPage(AppInfo[] apps, boolean hasMore) {
        this.apps = apps;
        this.hasMore = hasMore;
        this.timestamp = -1L;
    }

    /**
     * Generate the page specifying also the timestamp for further usage
     *
     * @param apps      list of applications
     * @param hasMore   paging parameter
     * @param timestamp server timestamp
     */
    public AppPage(AppInfo[] apps, boolean hasMore, long timestamp) {
        this(apps, hasMore);
        this.timestamp = timestamp;
    }

    /**
     * @return the list of applications in the page
     */
    public final AppInfo[] getApps() {
        return apps;
    }

    /**
     * @return flag denoting a next page is available
     */
    public final boolean hasMore() {
        return hasMore;
    }

    /**
     * Get timestamp
     *
     * @return the timestamp
     */
    public final long getTimestamp() {
        return timestamp;
    }
}
