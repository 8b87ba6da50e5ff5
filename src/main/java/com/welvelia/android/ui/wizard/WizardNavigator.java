/*
 * Screen serving two views, /wizard/loader and /wizard/dialog, that coordinates navigation through
 * two static flags shared by every instance. buildView returns a lazily created ActionBarConfig
 * for the loader, or the view last passed to showScreen for the dialog. It then either consumes a
 * forceReload set by allowNavigation, calling the activity's onWizardStep(true), or sets
 * navigationPending. isAllowedPath consumes navigationPending, so after a build the next check
 * lets only the loader path through. onHide releases the loader and clears both views.
 */
package com.welvelia.android.ui.wizard;

import android.os.Bundle;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.app.ActionBarConfig;
import com.welvelia.android.appmanager.AppManagerHost;
import com.welvelia.android.display.ThemeHelper;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.theme.screen.MessageScreen;
import com.welvelia.android.theme.screen.ThemeBuilder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Titre : WizardNavigator</p>
 */
public class WizardNavigator extends BaseScreen implements AppManagerHost {

    /** Log */
    private static final String TAG = WizardNavigator.class.getSimpleName();

    /**
     * Clears navigationPending atomically and allows the path if the flag was unset or the target
     * is the loader. E.g. with the flag pending and target /wizard/dialog, this returns false
     * once; later calls return true because the flag is gone.
     */
    public static boolean isAllowedPath(String targetUri) {
        return !WizardNavigator.navigationPending.getAndSet(false) || "/wizard/loader".equals(targetUri);
    }

    public static void allowNavigation() {
        WizardNavigator.forceReload.getAndSet(true);
    }

    public static boolean isNavigationPending() {
        final boolean pending = WizardNavigator.navigationPending.get();
        return pending;
    }


    private static AtomicBoolean forceReload = new AtomicBoolean();
    private static AtomicBoolean navigationPending = new AtomicBoolean();

    /**
     * Guards the null check and creation of loaderPage in buildView and getThemeBuilder, and its
     * release in onHide.
     */
    private final Object lock = new Object();
    private ActionBarConfig loaderPage;
    private ViewProvider dialogPage;
    private ThemeHelper themeHelper;

    @Override
    public final ViewProvider buildView(String viewId, Bundle state) {
        // Unknown ids, and the dialog id before showScreen supplied a view, leave currentView
        // null, so null is returned.
        currentView = null;
        if (viewId.equals("/wizard/dialog")) {
            if (dialogPage != null) {
                activity.setTitle(application.getText(R.string.app_name));
                currentView = dialogPage;
                if (themeHelper != null) {
                    themeHelper.apply();
                }
            }
        } else if (viewId.equals("/wizard/loader")) {
            activity.setTitle(application.getText(R.string.app_name));
            synchronized (lock) {
                if (loaderPage == null) {
                    loaderPage = new ActionBarConfig(activity);
                }
            }
            currentView = loaderPage;
        }
        if (forceReload.getAndSet(false)) {
            // A pending reload request refreshes the activity
            ((SFRAppliScope) activity).onWizardStep(true);
        } else {
            navigationPending.getAndSet(true);
        }
        return currentView;
    }

    @Override
    public final ThemeBuilder getThemeBuilder() {
        synchronized (lock) {
            if (loaderPage == null) {
                loaderPage = new ActionBarConfig(activity);
            }
        }
        return loaderPage;
    }

    @Override
    public final void showScreen(final ViewProvider view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (WizardNavigator.this.loaderPage != null) {
                    WizardNavigator.this.loaderPage.hide();
                }
                // Stored before navigating so that building /wizard/dialog returns this view.
                WizardNavigator.this.dialogPage = view;
                ((SFRAppliScope) activity).getSearchMenuItem();
                application.navigate("/wizard/dialog", null);
            }
        });
    }

    @Override
    public final void onHide(String viewId) {
        synchronized (lock) {
            if (loaderPage != null) {
                loaderPage.release();
                // Cleared so the next loader build creates a new ActionBarConfig instead of
                // reusing the released one.
                loaderPage = null;
            }
        }
        dialogPage = null;
        currentView = null;
    }

    @Override
    public final Screen.ViewMode getViewMode(String viewId) {
        return Screen.ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        ArrayList<String> viewIds = new ArrayList<String>();
        viewIds.add("/wizard/loader");
        viewIds.add("/wizard/dialog");
        return viewIds.toArray(new String[0]);
    }

    @Override
    public final MessageScreen getThemeEditor() {
        return new MessageScreen(activity);
    }

    public WizardNavigator(ActivityHost host) {
        super(host);
    }

}
