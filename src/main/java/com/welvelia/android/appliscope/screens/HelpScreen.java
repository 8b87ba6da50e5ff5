/*
 * Routes every help URL to its own page view: the home menu, reinitialisation options, the app
 * list, about, alerting and security pages. Each branch reuses currentView when it already has the
 * wanted type; otherwise it stores the outgoing view in currentScreen and builds a new one. onHide
 * later detaches listeners from, or saves the state of, that stored view only. The Facebook and
 * Twitter listener classes refresh the home page's connection toggles after each login dialog
 * outcome, and dialogRef lets configuration changes resize a still-live Facebook dialog.
 */
package com.welvelia.android.appliscope.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScope;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.enabler.theme.help.AlertingHelpPage;
import com.welvelia.android.appliscope.enabler.theme.help.HomeHelpPage;
import com.welvelia.android.appliscope.enabler.theme.help.VersionHelpPage;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.appliscope.search.SearchBarController.TabScreenHost;
import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.nav.screen.base.BaseScreen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.social.connect.facebook.FacebookCallback;
import com.welvelia.android.social.connect.facebook.ui.DefaultDialogListener;
import com.welvelia.android.social.connect.facebook.ui.LoginDialog;
import com.welvelia.android.api.error.CodedError;
import com.welvelia.android.twitter.ui.DefaultTwitterListener;
import com.welvelia.android.twitter.ui.TwitterLoginDialog;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.history.DiagnosticsReport;
import com.welvelia.android.theme.task.AppDataTask;
import com.welvelia.android.theme.view.EmptyView;
import com.welvelia.android.theme.view.LinkListView;
import com.welvelia.android.theme.view.OptionRowView;
import com.welvelia.android.util2.ShareUtils;

import java.lang.ref.SoftReference;

public class HelpScreen extends BaseScreen {

    private static final String logTag = HelpScreen.class.getSimpleName();

    /**
     * Current help view
     */
    private ViewProvider currentScreen;

    /**
     * Soft reference to the last Facebook login dialog shown, so onConfigurationChanged can resize
     * it without keeping it in memory; it stays null until a dialog is created.
     */
    SoftReference<LoginDialog> dialogRef = null;

    /**
     * The application cast once in the constructor, which requires the application to be an
     * SFRAppliScopeApplication.
     */
    SFRAppliScopeApplication app;

    /**
     * Constructor
     *
     * @param host Activity host
     */
    public HelpScreen(final ActivityHost host) {
        super(host);
        app = (SFRAppliScopeApplication) application;
    }

    /**
     * FacebookListener handles the facebook login Dialog callback for the application
     */
    final class FacebookDialogListener extends DefaultDialogListener {

        public FacebookDialogListener(final Activity activity) {
            super(activity);
        }

        /**
         * Set state of Facebook toggle btn runnable.
         */
        private void syncToggleState() {
            // Reads the live session state rather than the callback result, and does nothing
            // unless the home help page is the current view.
            if (currentView instanceof HomeHelpPage) {
                // Guess state
                final boolean connected = app.getFacebookClient().isSessionValid();

                ((HomeHelpPage) currentView).setFacebookConnected(connected);
            }
        }

        @Override
        public void onCancel() {
            // Each callback runs the default handling first, then refreshes the toggle.
            super.onCancel();
            syncToggleState();
        }

        @Override
        public void onComplete(final Bundle values) {
            super.onComplete(values);
            syncToggleState();
        }

        @Override
        public void onError(final CodedError error) {
            super.onError(error);
            syncToggleState();
        }

    }

    /**
     * TwitterListener handles the Twitter Login Dialog callback for the application
     */
    final class TwitterShareListener extends DefaultTwitterListener {

        public TwitterShareListener(final Activity activity) {
            super(activity);
        }

        /**
         * Set state of Twitter toggle btn runnable.
         */
        private void syncToggleState() {
            // Same as the Facebook listener, but it checks whether the Twitter client is logged
            // in.
            if (currentView instanceof HomeHelpPage) {
                // Guess state
                final boolean connected = app.getTwitterClient().isLoggedIn();

                ((HomeHelpPage) currentView).setTwitterConnected(connected);
            }
        }

        @Override
        public void onDone() {
            super.onDone();
            syncToggleState();
        }

        @Override
        public void onResult(final Bundle values) {
            super.onResult(values);
            syncToggleState();
        }

        @Override
        public void onError(final AppException error) {
            super.onError(error);
            syncToggleState();
        }

    }

    @Override
    public final ViewProvider buildView(final String url, final Bundle savedData) {
        // Stays null for /help/suggest and for any URL without a branch below, such as
        // /help/facebook or /help/mentions_legales, so those build no view.
        ViewProvider theView = null;

        // Set current Url
        ((SFRAppliScope) activity).setCurrentUrl(url);

        if (activity instanceof TabScreenHost) {
            SearchBarController.setSearchVisible((TabScreenHost) activity, false);
        }

        // Compute main page
        if (url.equals("/help")) {
            activity.setTitle(this.app.getText(R.string.help_title));

            final SFRAppliScopeApplication application = this.app;
            HomeHelpPage helpHome;
            // Reusing the home page leaves currentScreen unchanged; in both cases the two toggle
            // states are read again on every build.
            if (currentView != null && currentView instanceof HomeHelpPage) {
                helpHome = ((HomeHelpPage) currentView);
            } else {
                // The outgoing view is kept only when a new page replaces it, so onHide can detach
                // its listeners.
                currentScreen = currentView;

                helpHome = new HomeHelpPage(activity);
            }
            helpHome.setFacebookConnected(application.getFacebookClient().isSessionValid());
            helpHome.setTwitterConnected(application.getTwitterClient().isLoggedIn());
            // The listener is replaced on every build and routes by the clicked view's tag; onHide
            // clears it once the home page has been replaced.
            helpHome.setLinkClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    // Get associated url
                    final Object mode = v.getTag();
                    // Tags that are not strings are ignored; string tags without a case below go
                    // to application.open.
                    if (mode instanceof String) {
                        if (mode.equals("/help/suggest")) {
                            Analytics.logScreen(app, "email_propose_app", null);
                            // Suggest new application
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[] {activity.getString(R.string.help_suggest_email)});
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    activity.getString(R.string.help_suggest_subject));
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    activity.getText(R.string.help_suggest_text).toString());

                            // The email goes through a chooser so the user picks the mail app; the
                            // address, subject and body come from string resources.
                            activity.startActivity(Intent.createChooser(intent,
                                    activity.getString(R.string.sharing_mail_chooser_title)));
                        } else if (mode.equals("/help/facebook")) {
                            final LoginDialog login = LoginDialog.createLoginDialog(activity,
                                    application.getFacebookClient(), new FacebookDialogListener(activity));
                            // A null dialog shows nothing and leaves dialogRef pointing at any
                            // earlier dialog.
                            if (login != null) {
                                login.show();

                                dialogRef = new SoftReference<LoginDialog>(login);
                            }
                        } else if (mode.equals("/help/twitter")) {
                            // Each click passes a new listener, which refreshes the Twitter toggle
                            // when the dialog ends.
                            TwitterLoginDialog.toggleLogin(activity, application.getTwitterClient(),
                                    new TwitterShareListener(activity));
                        } else if (mode.equals("/help/support")) {
                            // Share diagnostics data
                            final Activity activity = HelpScreen.this.activity;

                            PackageInfo info;
                            try {
                                // Flag 0 asks for basic package info only; if the lookup fails,
                                // info stays null and versionName keeps its default of unknown.
                                info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                            } catch (final PackageManager.NameNotFoundException e) {
                                info = null;
                            }
                            String versionName = "unknown";
                            int appName = 0;
                            if (info != null) {
                                versionName = info.versionName;
                                appName = info.applicationInfo.labelRes;
                            }
                            // The subject formats the app label and version name into the support
                            // title; the body wraps the diagnostics text built below.
                            final String subject = activity.getString(ThemeResources.Margins.support_mail_title,
                                    activity.getString(appName), versionName);
                            final StringBuilder sb = new StringBuilder();

                            // The order of these calls sets the order of sections in the body:
                            // device info, then sea info, then system properties.
                            DiagnosticsReport.appendDeviceInfo(activity, sb);
                            DiagnosticsReport.appendSeaInfo(activity, sb);
                            DiagnosticsReport.appendSystemProperties(sb);

                            final String body = activity.getString(ThemeResources.Margins.support_mail_body,
                                    sb.toString());

                            // The message/rfc822 type steers the share chooser toward email
                            // handlers.
                            ShareUtils.shareText(activity, subject, body, "message/rfc822",
                                    0, ThemeResources.Margins.sharing_mail_chooser_title);
                        } else {
                            application.open((String) mode);

                        }
                    }

                }
            });
            // Logged on every build of the home page, including rebuilds that reuse it.
            Analytics.logAction(this.app, "plus_dinfos", null);
            theView = helpHome;
        } else if (url.equals("/help/suggest")) {
            activity.setTitle(this.app.getText(R.string.help_suggest_title));
            theView = null;

        } else if (url.equals("/help/reinit")) {
            activity.setTitle(this.app.getText(R.string.help_reinitialisation_header));
            OptionRowView optionRow;
            // instanceof is false for null, so both a missing view and a view of another type lead
            // to a new row.
            if (!(currentView instanceof OptionRowView)) {
                currentScreen = currentView;
                optionRow = new OptionRowView(activity);
            } else {
                optionRow = (OptionRowView) currentView;
            }
            theView = optionRow;

            final OptionRowView view = optionRow;

            optionRow.setRowClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    // When no navigator is present, the reset report is skipped.
                    if (getNavigator() != null) {
                        getNavigator().reportReset();

                    }

                    // For an unchecked row, Twitter credentials are cleared and the Facebook
                    // client's execute is called with 1; when that completes or fails, tracking is
                    // set from the row state read at that moment, true if it is still unchecked.
                    // For a checked row, tracking is disabled at once and neither social account
                    // is touched.
                    if (view.isUnchecked()) {
                        ((SFRAppliScopeApplication) application).getTwitterClient().clearCredentials();

                        ((SFRAppliScopeApplication) application).getFacebookClient().execute(1,
                                new FacebookCallback() {

                                    public void onComplete() {
                                        application.setTrackingEnabled(view.isUnchecked());
                                    }

                                    public void onError(final AppException error) {
                                        application.setTrackingEnabled(view.isUnchecked());
                                    }
                                });
                    } else {
                        application.setTrackingEnabled(view.isUnchecked());
                    }
                }
            });

            optionRow.setTitleResource(ThemeResources.Margins.reinit_option_title);

        } else if (url.equals("/help/applis")) {
            Analytics.logScreen(app, "show_sfr_apps", null);
            activity.setTitle(this.app.getText(R.string.help_apps_title));

            LinkListView linkList;
            // Check current view
            if (currentView != null && currentView instanceof LinkListView) {
                linkList = (LinkListView) currentView;
            } else {
                currentScreen = currentView;
                linkList = new LinkListView(activity);
            }

            Analytics.logAction(app, "apps_sfr", null);

            // The navigator handles link clicks and AppDataTask fills the list. The job runs
            // through the config, keyed by the hash code of the /help string.
            linkList.setListener(getNavigator());
            final AppDataTask task = new AppDataTask("ApplicationManager.ApplicationData", linkList, app);
            app.getConfig().executeJob(task, "/help".hashCode(), new Void[0]);

            theView = linkList;
        } else if (url.equals("/help/version")) {
            activity.setTitle(this.app.getText(R.string.help_a_propos_title));

            // Check current view
            if (currentView != null && currentView instanceof VersionHelpPage) {
                // The about page gets no listeners, so onHide has nothing to detach from it.
                theView = (VersionHelpPage) currentView;
            } else {
                currentScreen = currentView;
                theView = new VersionHelpPage(activity);
            }
        } else if (url.equals("/help/alerting")) {
            activity.setTitle(this.app.getText(R.string.help_alerting_title));

            // Alerting state is restored on every build and saved in onHide once this page is
            // replaced.
            AlertingHelpPage view;
            // Check current view
            if (currentView != null && currentView instanceof AlertingHelpPage) {
                view = (AlertingHelpPage) currentView;
            } else {
                currentScreen = currentView;
                view = new AlertingHelpPage(activity);
            }
            // Restore previous app states if needed
            view.restoreState();

            theView = view;
        } else if (url.equals("/help/security")) {
            activity.setTitle(this.app.getText(ThemeResources.Margins.help_security_title));

            // A null current view also fails this test, so a new EmptyView is built.
            if (!(currentView instanceof EmptyView)) {
                currentScreen = currentView;
                theView = new EmptyView(activity);
            } else {
                theView = (EmptyView) currentView;
            }
        }


        return theView;
    }

    /**
     * Only a login dialog still held by the soft reference is resized; a collected or
     * never-created dialog is skipped.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig, final boolean isLandscape) {
        LoginDialog dialog = null;
        if (dialogRef != null) {
            dialog = dialogRef.get();
        }
        if (dialog != null) {
            dialog.resizeDialog();
        }
    }

    @Override
    public final void onHide(final String viewId) {
        // Acts on the replaced view stored by buildView, not on the current one: the home page
        // loses its link listener, the option row loses its row listener, and the alerting page
        // saves its state.
        if (currentScreen != null) {
            // Unregister the local listeners on old screen
            if (currentScreen instanceof HomeHelpPage) {
                ((HomeHelpPage) currentScreen).setLinkClickListener(null);
            }

            if (currentScreen instanceof OptionRowView) {
                ((OptionRowView) currentScreen).setRowClickListener(null);
            } else if (currentScreen instanceof AlertingHelpPage) {
                ((AlertingHelpPage) currentScreen).saveState();
            }
        }

        // Do not save copy of view
        currentScreen = null;

    }

    @Override
    public final Screen.ViewMode getViewMode(final String viewId) {
        // Asking for the mode of /help also resets the title and reloads the activity content;
        // every id returns INNER.
        if (viewId.equals("/help")) {
            activity.setTitle(application.getText(R.string.help_title));
            ((SFRAppliScope) activity).reloadContent();
        }

        return Screen.ViewMode.INNER;
    }

    @Override
    public final String[] getViewIds() {
        return new String[]{ "/help", "/help/suggest", "/help/facebook",
                "/help/applis", "/help/version", "/help/alerting", "/help/security",
                "/help/mentions_legales" };
    }

    @Override
    public final void onDestroy() {
        // Runs the same cleanup as onHide on destroy.
        onHide("/help");
    }

}
