/*
 * Fetches a selection's apps from the web service, stores them under that selection and announces
 * them; failures use code 6. CategoryFallbackLoader submits it only when the store had none, and
 * the endLoading here balances the beginLoading called there.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.network.WebServiceException;

final class CategoryAppsLoader implements Runnable {
    final AppCatalog catalog;
    private final String selection;

    CategoryAppsLoader(AppCatalog catalog, String selection) {
        this.catalog = catalog;
        this.selection = selection;
    }

    @Override
    public void run() {
        try {
            AppInfo[] result = catalog.webService.fetchSelection(selection);
            catalog.store.saveSelectionApps(result, selection);
            catalog.notifier.notifyCategoryUpdated(selection, result);
        } catch (WebServiceException e) {
            catalog.notifier.notifyFailure(6, e.getErrorCode());
        }
        catalog.app.getNotifier().endLoading();
    }
}
