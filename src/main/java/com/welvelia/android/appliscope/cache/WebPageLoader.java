/*
 * Fetches top-downloaded apps from the 1-based position start + 1 and saves them into the stored
 * history without clearing it first. It announces them at start under categoryPageLock, which it
 * shares with CachedPageLoader and refreshAll. Failures use code 7, and endLoading balances the
 * beginLoading that CachedPageLoader calls before submitting it.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.network.AppPage;
import com.welvelia.android.appliscope.network.WebServiceException;

final class WebPageLoader implements Runnable {
    final AppCatalog catalog;
    private final int start;
    private final int count;

    WebPageLoader(AppCatalog catalog, int offset, int more) {
        this.catalog = catalog;
        this.start = offset;
        this.count = more;
    }

    @Override
    public void run() {
        try {
            AppPage response = catalog.webService.fetchTopDownloaded(start + 1, count);
            AppInfo[] result = response.getApps();
            catalog.store.saveHistoryApps(result);
            synchronized (catalog.categoryPageLock) {
                catalog.notifier.notifyTopDownloads(start, result, response.hasMore());
            }
        } catch (WebServiceException e) {
            catalog.notifier.notifyFailure(7, e.getErrorCode());
        }
        catalog.app.getNotifier().endLoading();
    }
}
