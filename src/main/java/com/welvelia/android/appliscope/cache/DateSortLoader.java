/*
 * Fetches a page of apps for a term sorted by "date", starting at the 1-based position offset + 1.
 * It saves them with saveApps and announces them at the same offset SortedAppsLoader used for the
 * cached batch, so listeners get the fresh batch after the stored one. Failures use code 4, and
 * endLoading balances the beginLoading in SortedAppsLoader.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.network.AppPage;
import com.welvelia.android.appliscope.network.WebServiceException;

final class DateSortLoader implements Runnable {
    final AppCatalog catalog;
    private final String query;
    private final int offset;
    private final int count;

    DateSortLoader(AppCatalog catalog, String query, int offset, int count) {
        this.catalog = catalog;
        this.query = query;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public void run() {
        try {
            AppPage response = catalog.webService.fetchAppsByCategory(query,
                    offset + 1, count, "date");
            AppInfo[] result = response.getApps();
            catalog.store.saveApps(result);
            catalog.notifier.notifyCategoryLoaded(query, offset,
                    result, response.hasMore());
        } catch (WebServiceException e) {
            catalog.notifier.notifyFailure(4, e.getErrorCode());
        }
        catalog.app.getNotifier().endLoading();
    }
}
