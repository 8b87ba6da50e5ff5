/*
 * Serves a page of top-downloaded apps from the stored history. Stored entries are announced under
 * categoryPageLock, and when fewer than 20 came back, a WebPageLoader is submitted for the rest.
 * For example, page 40 with 5 stored announces 5 at 40 and fetches 15 from offset 45; the fixed
 * delay 4 matches loadCachedPage.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;

final class CachedPageLoader implements Runnable {
    final AppCatalog catalog;
    private final int page;
    private final int delay;

    CachedPageLoader(AppCatalog catalog, int offset) {
        this.catalog = catalog;
        this.page = offset;
        this.delay = 4;
    }

    @Override
    public void run() {
        AppInfo[] result;
        synchronized (catalog.categoryPageLock) {
            result = catalog.store.getHistoryApps(page);
            if (result.length > 0) {
                catalog.notifier.notifyTopDownloads(page, result, true);
            }
        }
        if (result.length < 20) {
            catalog.app.getNotifier().beginLoading();
            catalog.executor.executeRunnableGrouped(new WebPageLoader(catalog, page + result.length, 20 - result.length), delay == 0 ? 100 : delay, 0);
        }
    }
}
