/*
 * Announces a selection's stored apps. When the store has none, it raises the loading count and
 * submits a CategoryAppsLoader to fetch them. The fixed delay 6 equals the value loadCategoryApps
 * uses, so the fetch is submitted with that same value.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;

final class CategoryFallbackLoader implements Runnable {

    final AppCatalog catalog;
    private final String selection;
    private final int delay;

    CategoryFallbackLoader(AppCatalog catalog, String category) {

        this.catalog = catalog;
        this.selection = category;
        this.delay = 6;
    }

    @Override
    public void run() {
        AppInfo[] result = catalog.store.getSelectionApps(selection);

        if (result.length > 0) {
            catalog.notifier.notifyCategoryUpdated(selection, result);
        } else {
            catalog.app.getNotifier().beginLoading();
            catalog.executor.executeRunnableGrouped(new CategoryAppsLoader(catalog, selection), delay == 0 ? 100 : delay, 0);
        }
    }
}
