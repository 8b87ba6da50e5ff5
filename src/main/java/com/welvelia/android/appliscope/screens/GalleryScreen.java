/*
 * Shows the picture gallery of one app, chosen by the current_app id in the saved bundle.
 * buildView reuses or creates a GalleryView, sizes it for the display orientation and compares the
 * catalog's current app with the requested id. A match is shown at once; otherwise a single
 * PictureListener is registered and retargeted, and the catalog is asked to load the app, whose
 * arrival is shown on the UI thread through showPicture. onHide unregisters the listener, empties
 * the thumbnail and view caches and drops the view, so the next build starts fresh.
 */
package com.welvelia.android.appliscope.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.view.GalleryView;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;

public class GalleryScreen extends BaseScreen {

    private static final String logTag = GalleryScreen.class.getSimpleName();

    private AppInfo picture;

    private PictureListener pictureListener;

    /**
     * Taken from position_url; Bundle.getInt yields 0 when the key is absent. It is passed to
     * showItem to pick the picture.
     */
    private int position;

    /**
     * Constructor
     *
     * @param host Activity host
     */
    public GalleryScreen(final ActivityHost host) {
        super(host);
    }

    /**
     * Needs picture to be non-null. Analytics is always logged, but the title and view update
     * happen only when getLanguages is non-null, and the view update also needs currentView.
     */
    private void showPicture() {

        // Analytics
        Analytics.logAction(application, "picture_gallery", picture.getItemName());

        if (picture.getLanguages() != null) {
            // Set title
            activity.setTitle(picture.getItemName());
            // Set info on view
            if (currentView != null) {
                ((GalleryView) currentView).showItem(picture, position);

            }

        }

    }

    @Override
    public final ViewProvider buildView(final String url, final Bundle savedData) {
        // Check params
        if (savedData == null || savedData.getString("current_app") == null) {
            // Without a bundle carrying current_app there is nothing to show, so no view is
            // returned.
            return null;
        }

        final String itemId = savedData.getString("current_app");

        // Retrieve data cache
        final AppCatalog repository = ((SFRAppliScopeApplication) application).getDataManager();

        position = savedData.getInt("position_url");

        // Check current view
        GalleryView theView = null;
        if (currentView != null) {
            theView = (GalleryView) currentView;
        } else {
            theView = new GalleryView(activity, ((SFRAppliScopeApplication) application).getCache());

        }

        // Compute layout according to display
        final Display display = activity.getWindowManager().getDefaultDisplay();
        // The portrait case passes height then width to setLayout and turns list mode off; any
        // other value passes width then height and turns list mode on.
        if (display.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            theView.setLayout(display.getHeight(), display.getWidth());
            theView.setListMode(false);
        } else {
            theView.setLayout(display.getWidth(), display.getHeight());
            theView.setListMode(true);
        }

        // Retrieve current picture
        picture = repository.getCurrentApp();

        // Sub Menu
        application.getConfig().setGroup(8);

        // Set current view
        if (picture == null || !picture.getItemId().equals(itemId)) {
            // Change current visualized app: the listener shows it once loaded
            if (pictureListener == null) {
                // The listener is created and registered once; later builds only change its
                // itemId, so a newer request replaces the id the previous load was waiting for.
                pictureListener = new PictureListener();
                pictureListener.owner = this;
                repository.addListener(pictureListener);
            }
            pictureListener.itemId = itemId;
            repository.loadApp(itemId, 8);
        } else {
            // Set current app
            currentView = theView;
            showPicture();
        }
        return theView;
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig, final boolean useFade) {
        // List mode follows the flag passed in, and is set before the base handling runs.
        if (currentView != null) {
            ((GalleryView) currentView).setListMode(useFade);
        }
        super.onConfigurationChanged(newConfig, useFade);
    }

    @Override
    public final void onHide(final String viewId) {
        // Unregister from listener
        if (pictureListener != null) {
            final AppCatalog repository = ((SFRAppliScopeApplication) application).getDataManager();
            repository.removeListener(pictureListener);
            // Nulling it makes the next build register a new listener.
            pictureListener = null;
        }

        // Clear bitmap cache
        final ThumbnailCache cache = ThumbnailCache.getInstance((SFRAppliScopeApplication) application);
        cache.clear();

        // Clear view
        if (currentView != null) {
            if (currentView instanceof GalleryView) {
                ((GalleryView) currentView).clearCache();
            }
            // Dropping the view forces the next build to create a new GalleryView.
            currentView = null;
        }

    }

    @Override
    public final String[] getViewIds() {
        return new String[]{"/gallery"};
    }


    private final class PictureListener extends AppListListenerAdapter {

        /**
         * Parent screen
         */
        GalleryScreen owner;

        /**
         * Id of the app being loaded
         */
        String itemId;

        @Override
        public void onAppInfoChanged(final AppInfo b) {
            // Only the app being waited for is shown, and changes for any other id are ignored.
            // The update is posted to the UI thread because it sets the title and touches the
            // view.
            if (b.getItemId().equals(itemId)) {
                owner.activity.runOnUiThread(new Runnable() {

                    public void run() {
                        owner.picture = b;
                        owner.showPicture();
                    }
                });
            }
        }

    }

}
