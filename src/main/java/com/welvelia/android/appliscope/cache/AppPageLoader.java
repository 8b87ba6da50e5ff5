/*
 * Fetches the trending apps that a store page lacked. It calls fetchNewApps from the 1-based
 * position start + 1, saves the answer with saveAppsWithImages, and announces it at start under
 * pageLock so it doesn't interleave with the cached batch. Failures use code 2, and endLoading
 * balances the beginLoading that loadAppPages called before submitting this task.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.network.AppPage;
import com.welvelia.android.appliscope.network.WebServiceException;

final class AppPageLoader implements Runnable {
    final AppCatalog catalog;
    private final int start;
    private final int count;

    AppPageLoader(AppCatalog catalog, int offset, int more) {
        this.catalog = catalog;
        this.start = offset;
        this.count = more;
    }

    @Override
    public void run() {
        try {
            AppPage response = catalog.webService.fetchNewApps(start + 1, count);
            AppInfo[] result = response.getApps();
            catalog.store.saveAppsWithImages(result);
            synchronized (catalog.pageLock) {
                catalog.notifier.notifyAppInfosAdded(start,
                        result, response.hasMore());
            }
        } catch (WebServiceException e) {
            catalog.notifier.notifyFailure(2, e.getErrorCode());
        }
        catalog.app.getNotifier().endLoading();
    }
}
