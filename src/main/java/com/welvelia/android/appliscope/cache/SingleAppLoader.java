/*
 * Fetches one app's details, upserts them into the store and announces them; failures use code 1.
 * loadApp submits it when the app isn't cached or its cached copy fails the one-hour check, and
 * calls the beginLoading that the endLoading here balances.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.network.WebServiceException;

final class SingleAppLoader implements Runnable {
    final AppCatalog catalog;
    private final String appId;

    SingleAppLoader(AppCatalog catalog, String appId) {
        this.catalog = catalog;
        this.appId = appId;
    }

    @Override
    public void run() {
        try {
            AppInfo details = catalog.webService.fetchApplication(appId);
            catalog.store.upsertApp(details);
            catalog.notifier.notifyAppInfoChanged(details);
        } catch (WebServiceException e) {
            catalog.notifier.notifyFailure(1, e.getErrorCode());
        }
        catalog.app.getNotifier().endLoading();
    }
}
