/*
 * Announces stored apps matching a term when there are any, then raises the loading count and
 * schedules a DateSortLoader for the same offset with the same delay. A count of 0 or less asks
 * the service for 20. For example, loadSortedPage with delay 0 reads up to 5 entries from offset
 * 0, and its fetch asks for 5 from position 1, submitted with 100.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;

final class SortedAppsLoader implements Runnable {
    final AppCatalog catalog;
    private final String query;
    private final int offset;
    private final int count;
    private final boolean reload;
    private final int delay;

    SortedAppsLoader(AppCatalog catalog, String term, int offset, int count, int delay) {
        super();
        this.catalog = catalog;
        this.query = term;
        this.offset = offset;
        this.count = count;
        this.reload = false;
        this.delay = delay;
    }

    @Override
    public void run() {
        AppInfo[] result = catalog.store.queryApps(query, offset, count);
        // Nothing is announced for an empty result, and the fetched batch then arrives alone.
        if (result.length > 0) {
            catalog.notifier.notifyCategoryLoaded(query, offset, result, true);
        }
        // The web service is always queried after the cached entries were shown.
        int amount = count > 0 ? count : 20;
        // Balanced by the endLoading in DateSortLoader.
        catalog.app.getNotifier().beginLoading();
        catalog.executor.executeRunnableGrouped(new DateSortLoader(catalog, query, offset, amount), delay == 0 ? 100 : delay, 0);
    }
}
