/*
 * Main activity that hosts the catalogue screens, an action bar helper and a navigation
 * controller, and serves as the host those components and the application call back into. onCreate
 * installs a crash handler, builds the navigation controller before the content view (the
 * setContentView overrides hand the view to it), registers the pages, subscribes to catalogue
 * updates and starts the application manager. Launch goes through splash and wizard steps until
 * startMainPage sets active, which then lets deep links and the NPS and feedback dialogs through
 * and stops further wizard steps. Host methods that touch views post their work with runOnUiThread
 * and share the loading dialog, the options menu and a progress counter; onDestroy undoes the
 * subscriptions and restores the earlier default exception handler.
 */
package com.welvelia.android.appliscope;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welvelia.android.alert.AlertService;
import com.welvelia.android.appliscope.app.AppManager;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.appliscope.model.VersionInfo;
import com.welvelia.android.appliscope.screens.AppDetailFragment;
import com.welvelia.android.appliscope.screens.AppPagerController;
import com.welvelia.android.appliscope.screens.BestOfScreen;
import com.welvelia.android.appliscope.screens.BrowserScreen;
import com.welvelia.android.appliscope.screens.CategoryGridScreen;
import com.welvelia.android.appliscope.screens.CategoryScreen;
import com.welvelia.android.appliscope.screens.ClubSfrScreen;
import com.welvelia.android.appliscope.screens.ClubSfrUpdateScreen;
import com.welvelia.android.appliscope.screens.GalleryScreen;
import com.welvelia.android.appliscope.screens.HelpScreen;
import com.welvelia.android.appliscope.screens.NewScreen;
import com.welvelia.android.appliscope.screens.NewsScreen;
import com.welvelia.android.appliscope.screens.PromoAllScreen;
import com.welvelia.android.appliscope.screens.PromoFreeScreen;
import com.welvelia.android.appliscope.screens.PromoPagerScreen;
import com.welvelia.android.appliscope.screens.RecommendScreen;
import com.welvelia.android.appliscope.screens.SearchScreen;
import com.welvelia.android.appliscope.screens.TopDownloadScreen;
import com.welvelia.android.appliscope.screens.TopLikeScreen;
import com.welvelia.android.appliscope.screens.TopScreen;
import com.welvelia.android.appliscope.screens.WelcomeScreen;
import com.welvelia.android.appliscope.search.SearchBarController;
import com.welvelia.android.ads.AdManager;
import com.welvelia.android.h.banner.BannerDisplay;
import com.welvelia.android.h.banner.BannerListener;
import com.welvelia.android.appmanager.AppHost;
import com.welvelia.android.appmanager.AppManagerHost;
import com.welvelia.android.i.initapp.InitAppRequest;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.manager.session.ApplicationManagerPrefs;
import com.welvelia.android.manager.session.InactivityTimers;
import com.welvelia.android.nav.AppDialog;
import com.welvelia.android.nav.AppNavigator;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.tracking.Analytics;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.actionbar.ActionBarHelper;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenu;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenuItem;
import com.welvelia.android.theme.actionbar.presenter.MenuPresenter;
import com.welvelia.android.theme.view.assistance.AssistanceRouter;
import com.welvelia.android.theme.view.assistance.ContentLoader;
import com.welvelia.android.theme.history.NavigationController;
import com.welvelia.android.theme.history.SplashScreen;
import com.welvelia.android.theme.nps.NpsController;
import com.welvelia.android.theme.provider.ActionBarProvider;
import com.welvelia.android.theme.widget.FeedbackDialog;
import com.welvelia.android.theme.widget.LoadingDialog;
import com.welvelia.android.theme.widget.MessageDialog;
import com.welvelia.android.util2.DisplayUtils;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.ui.wizard.WizardNavigator;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * setContentView, addContentView and setTitle never reach the Activity versions here; they go to
 * actionBarHelper, and setContentView also to contentHelper.
 */
public class SFRAppliScope extends Activity implements SearchBarController.TabScreenHost, AppHost, ActionBarHelper.MenuCallback, ActionBarHelper.ScreenCallback, ActionBarProvider {

    public static final String EMPTY = "";

    /**
     * Assigned in onCreate from getApplication(); onDestroy clears the application's link back to
     * this activity but keeps this reference.
     */
    SFRAppliScopeApplication application;

    /**
     * Created near the end of onCreate; onPause and onResume switch its wait state and onDestroy
     * destroys it.
     */
    private ApplicationManager downloadManager = null;

    /**
     * Created in onCreate, passed to registerPages and returned by getSession; onDestroy sets it
     * to null, so getSession returns null afterwards.
     */
    private WizardNavigator session;

    /**
     * Becomes true only in startMainPage and false in onDestroy; it gates onWizardStep,
     * onNewIntent and the NPS and feedback dialogs.
     */
    private boolean active = false;
    /** Whether the best-of view has been shown */
    private boolean bestOfDisplayed = false;

    /**
     * Kept so onDestroy can dismiss a dialog that is still up; each showNpsDialog call replaces
     * it.
     */
    private MessageDialog npsDialog;

    /**
     * Kept for onDestroy's dismiss; each showFeedbackDialog call replaces it.
     */
    private FeedbackDialog npsFeedbackDialog;

    /**
     * Created in onCreate; showError and reloadView delegate to it.
     */
    private ErrorDialogHelper dispatcher = null;

    /**
     * Created by whichever of showLoadingDialog, hideLoadingDialog or closeLoadingAndFinish runs
     * first; cancelling it finishes the activity.
     */
    private Dialog loadingDialog = null;

    /**
     * Set in onCreateMenu; until then highlightMenuItem, getSearchMenuItem and the MENU key toggle
     * leave the menu alone.
     */
    private ActionMenu optionsMenu = null;

    private String currentUrl;

    /**
     * Bound to the looper of the constructing thread; the framework constructs activities on the
     * main thread, so posts run there.
     */
    private Handler uiHandler = new Handler();

    /**
     * Number of outstanding progress requests; see updateProgress.
     */
    AtomicInteger progressCounter = new AtomicInteger(0);

    /**
     * Latest version list from ItemsCallback, written on the listener's thread and read on the UI
     * thread.
     */
    private VersionInfo[] items;

    /**
     * The default handler in place when CrashHandler was constructed; restored by onDestroy and by
     * the crash dialog's close button.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Created once in onCreate and registered with the catalogue; onDestroy unregisters it and
     * sets it back to null.
     */
    private ItemsCallback itemsCallback;

    private ActionBarHelper actionBarHelper;

    /**
     * Must be set before setContentView runs, since the setContentView override passes the view to
     * it.
     */
    private NavigationController contentHelper;

    public SFRAppliScope() {
        super();
        // Attached here, before onCreate, because onCreate's first step (requestWindowFeature) and
        // the setContentView overrides already need the helper.
        this.actionBarHelper = ActionBarHelper.attach(this);
    }

    /**
     * Installed by onCreate as the default handler for every thread. It logs a shortened trace and
     * shows the crash dialog, and does not pass the throwable on to the previous handler.
     */
    public final class CrashHandler implements Thread.UncaughtExceptionHandler {
        public CrashHandler() {
            // Saving the previous handler here, before onCreate installs this one, is what lets it
            // be restored later.
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public final void uncaughtException(Thread aThread, Throwable aThrowable) {
            String stackTrace = summarizeStackTrace(aThrowable);

            Analytics.logError(application, "uncaught_exception", stackTrace);

            showCrashDialog(aThrowable);
        }

        /**
         * Shortens a stack trace to fit an analytics event: common package and class names become
         * short codes, then the text is cut to 1000 characters. Example: "at
         * android.view.View.draw(View.java:1)" becomes "at V.View.draw(View.java:1)". The patterns
         * are regular expressions, so each '.' in them matches any character.
         */
        private static String summarizeStackTrace(Throwable aThrowable) {

            String stackTrace = Log.getStackTraceString(aThrowable);
            try {

                stackTrace = stackTrace.replaceAll("com.welvelia.android", "S");
                stackTrace = stackTrace.replaceAll("appliscope", "A");
                stackTrace = stackTrace.replaceAll("android.view", "V");
                stackTrace = stackTrace.replaceAll("android.widget", "W");
                stackTrace = stackTrace.replaceAll("android.database.sqlite", "D");
                stackTrace = stackTrace.replaceAll("android.app.ActivityThread", "T");
                stackTrace = stackTrace.replaceAll("java.lang.reflect.Method", "R");
                stackTrace = stackTrace.replaceAll("com.android.internal.os.ZygoteInit", "Z");
                stackTrace = stackTrace.replaceAll("android.os", "O");

                // The specific exception names are replaced before the generic "Exception" below;
                // after that replacement "java.lang.NullPointerException" would read
                // "java.lang.NullPointerE" and no longer match.
                stackTrace = stackTrace.replaceAll("java.lang.NullPointerException", "NPE");
                stackTrace = stackTrace.replaceAll("java.lang.IndexOutOfBoundsException", "IOOBE");
                stackTrace = stackTrace.replaceAll("java.lang.OutOfMemoryError", "OOME");
                stackTrace = stackTrace.replaceAll("Exception", "E");
                stackTrace = stackTrace.replaceAll("caused by", "C");
                // Example: a 2500-character trace keeps only characters 0 to 999.
                if (stackTrace.length() > 1000) {
                    stackTrace = stackTrace.substring(0, 1000);
                }
            }
            catch (Exception e) {
                // If any replacement throws, the one-line toString of the throwable is sent
                // instead.
                stackTrace = aThrowable.toString();
            }
            return stackTrace;
        }
    }

    /**
     * Used by onCreate's catch blocks: an OutOfMemoryError is tagged "out_of_memory" and anything
     * else "internal_error". Both send the throwable's toString, then show the crash dialog.
     */
    private void reportError(Throwable aThrowable) {
        String errorMessage = null;
        String errorTag = null;
        if (aThrowable instanceof OutOfMemoryError) {
            errorTag = "out_of_memory";
            errorMessage = aThrowable.toString();
        }
        else {
            errorTag = "internal_error";
            errorMessage = aThrowable.toString();
        }

        Analytics.logError(application, errorTag, errorMessage);
        showCrashDialog(aThrowable);
    }

    /**
     * pageName2 is the page name read before a back or key step, and it is compared with the page
     * that is now current. The button is shown only when the current name contains "/category" and
     * the earlier page was exactly "/item". It is hidden on any page without "/category", and left
     * as it is on a category page reached from elsewhere. Example: going back from "/item" to
     * "/category/games" shows it.
     */
    private void updateBackButton(String pageName2) {
        String pageName = contentHelper.getCurrentPageName();
        if (pageName.contains("/category") || pageName.contains("/category/welcome")) {
            if (pageName2.equals("/item")) {
                actionBarHelper.controller().setBackButtonVisible(true);
            }
        }
        else {
            actionBarHelper.controller().setBackButtonVisible(false);
        }
    }

    @Override
    public final void showError(int aCode, String aMessage) {
        dispatcher.showError(aCode, aMessage);
    }

    /**
     * Shows the splash, then runs the action on uiHandler: 1500 ms later if the splash reports
     * itself shown, otherwise on the next pass of the message loop. A null action does nothing. If
     * showing the splash or posting throws, the exception is caught and the action is not
     * scheduled.
     */
    @Override
    public final void runAfterDelay(final AppHost.DelayedAction aAction) {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    SplashScreen.showSplash(SFRAppliScope.this);
                    final Runnable r = new Runnable() {
                        @Override
                        public final void run() {
                            if (aAction != null) {
                                aAction.execute();
                            }
                        }
                    };
                    if (SplashScreen.isSplashShown()) {
                        uiHandler.postDelayed(r, 1500);
                    }
                    else {
                        uiHandler.post(r);
                    }
                }
                catch (Exception e) {
                }
            }
        });
    }

    public final void setCurrentUrl(String aValue) {
        currentUrl = aValue;
    }

    /**
     * Runs the next wizard step, or opens the main page once the wizard allows it.
     */
    @Override
    public final synchronized void onWizardStep(final boolean delayed) {
        // The synchronized lock covers only the posting; the step itself runs later on the UI
        // thread, 250 ms later when delayed is true.
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    final Runnable r = new Runnable() {
                        @Override
                        public final void run() {
                            // Once startMainPage has set active, or the activity is finishing, a
                            // late step does nothing. With no navigation pending, the
                            // keep-screen-on flag set by openWizard is cleared. The current page
                            // decides the outcome: an allowed path starts the main page, and any
                            // other path unlocks navigation for the next step.
                            if (!active && !isFinishing()) {
                                if (!WizardNavigator.isNavigationPending()) {
                                    setKeepScreenOn(false);
                                    highlightMenuItem(R.id.overflow_group_id);
                                }
                                if (WizardNavigator.isAllowedPath(contentHelper.getCurrentPageName())) {
                                    startMainPage();
                                }
                                else {
                                    WizardNavigator.allowNavigation();
                                }
                            }
                        }
                    };
                    if (delayed) {
                        uiHandler.postDelayed(r, 250);
                    }
                    else {
                        uiHandler.post(r);
                    }
                }
                catch (Exception e) {
                }
            }
        });
    }

    /**
     * Mirrors onStop in reverse: it re-registers the navigation listener, tells the application
     * this activity is in front and clears the inactivity timer that onStop started.
     */
    @Override
    protected void onStart() {
        this.contentHelper.registerListener();
        application.onContextResumed(this);
        InactivityTimers.clearActivityTimer(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.actionBarHelper.stop();
        this.contentHelper.unregisterListener();
        application.onContextPaused(this);
        // Starts the inactivity timer that the next onStart clears.
        InactivityTimers.startTimer(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        this.actionBarHelper.pause();
        this.contentHelper.pausePages();
        // Holds the application manager in its wait state while paused; onResume releases it.
        downloadManager.enableWait();
        super.onPause();
    }

    /**
     * Receives catalogue version lists, possibly off the UI thread. The runnable reads the items
     * field when it runs, not the array it was posted with, so a newer list stored in the meantime
     * is the one bound to the search adapter.
     */
    final class ItemsCallback extends AppListListenerAdapter {

        @Override
        public final void onVersionsChanged(VersionInfo[] aItems) {
            items = aItems;
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SearchBarController.bindSearchAdapter(SFRAppliScope.this, application, items);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // super.onResume runs first here, while onPause calls super last; resumePages and
        // releaseWait undo pausePages and enableWait.
        super.onResume();
        this.contentHelper.resumePages();
        downloadManager.releaseWait();
        this.contentHelper.resumePages();
    }

    /**
     * Builds the dialog on a new thread that gets its own Looper, because Android dialogs need a
     * looper on the thread that creates them and the crashing thread, possibly the main one,
     * cannot be relied on to run it. Looper.loop then blocks this thread so the dialog keeps
     * working until the process is killed.
     */
    private void showCrashDialog(final Throwable aThrowable) {
        final SFRAppliScope scope = this;
        new Thread() {
            @Override
            public final void run() {
                // Prepares the thread for looping
                Looper.prepare();
                // Marks the activity as paused for the application before the dialog appears.
                application.onContextPaused(SFRAppliScope.this);
                final MessageDialog dialog = new MessageDialog(scope);
                dialog.applyDefaults();
                dialog.setCancelable(false);
                dialog.setTitle(R.string.error_title);
                dialog.setMessageText(getString(R.string.unrecoverable_error_nostat));
                dialog.setNegativeButton(R.string.theme_btn_close, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Restores the earlier handler and kills the process; System.exit with
                        // status 10 follows in case killProcess returns.
                        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
                        Process.killProcess(Process.myPid());
                        System.exit(10);
                    }
                });
                dialog.show();
                Looper.loop();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        contentHelper.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The action bar reacts first, the splash is shown again, and then the pages receive the
        // new configuration.
        actionBarHelper.onConfigChanged(newConfig);
        SplashScreen.showSplash(this);
        this.contentHelper.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Installed before anything else so that a crash on another thread during start-up is
            // reported; exceptions on this thread are caught at the end of this method.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            // Window features have to be requested before setContentView, which comes later in
            // this method.
            actionBarHelper.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            application = (SFRAppliScopeApplication) getApplication();
            application.setHost(this);

            dispatcher = new ErrorDialogHelper(this);

            application.getConfig().startThreads();

            // The controller is built and stored in contentHelper before setContentView, because
            // the overridden setContentView passes the view to contentHelper.
            final NavigationController moduleController = new NavigationController(this);
            moduleController.attachLayout();
            this.getActionBarHelper().setTheme(ThemeResources.Style.DEFAULT_THEME);
            moduleController.setBezelListener(new NavigationController.ActionBarListener(moduleController, this));
            this.contentHelper = moduleController;
            this.contentHelper.showBezelPanel();
            // showSpinner enables the bezel through contentHelper, so it also depends on the
            // assignment above.
            this.showSpinner();
            this.actionBarHelper.controller().init();
            setContentView(R.layout.main);

            // The wizard navigator must exist before registerPages, which receives it with the
            // pages; tab screens get their sub-pages and path names through addTab.
            session = new WizardNavigator(this);
            contentHelper.registerPages(session, new WelcomeScreen(this), new NewScreen(this),
                    new CategoryScreen(this), new CategoryGridScreen(this),
                    new BestOfScreen(this), new HelpScreen(this),
                    new RecommendScreen(this),
                    new ClubSfrScreen(this)
                            .addTab(new NewsScreen(this), "/clubsfr/controller/news", getResources().getString(R.string.club_button_news))
                            .addTab(new ClubSfrUpdateScreen(this), "/clubsfr/controller/update", getResources().getString(R.string.club_button_mises_a_jour)),
                    new TopScreen(this)
                            .addTab(new TopDownloadScreen(this), "/top/download", getResources().getString(R.string.top_button_most_viewed_apps))
                            .addTab(new TopLikeScreen(this), "/top/like", getResources().getString(R.string.top_button_top_5)),
                    new PromoPagerScreen(this)
                        .addTab(new PromoAllScreen(this), "/promo/all", getResources().getString(R.string.promo_button_paid_and_free_apps))
                        .addTab(new PromoFreeScreen(this), "/promo/free", getResources().getString(R.string.promo_button_only_free_apps)),
                    new PromoAllScreen(this),
                    new SearchScreen(this), new NpsController(this), new AppPagerController(this),
                    new AppDetailFragment(this), new GalleryScreen(this), new BrowserScreen(this),
                    new AssistanceRouter(this, ContentLoader.getInstance(application.getPushClient(), application.getConfig(), application)));

            this.actionBarHelper.controller().start();

            if (itemsCallback == null) {
                itemsCallback = new ItemsCallback();
            }
            final AppCatalog catalog = this.application.getDataManager();
            // The listener is added before refreshAll so the refreshed list reaches ItemsCallback.
            catalog.addListener(this.itemsCallback);
            catalog.refreshAll();

            final AppManager manager = new AppManager(this);
            // The same AppManager instance fills two argument positions.
            downloadManager = new ApplicationManager(application, manager, application.getPushClient(), application.getNavigator(), manager);

            InitAppRequest manager2 = downloadManager.getStorage();
            // alertingEnabled defaults to true when it was never stored; each value maps to one of
            // two fixed setting strings.
            String preference = PrefsHelper.getBoolean(this, "alertingEnabled", true) ? "7" : "0";
            manager2.setAlertSettings(preference);
            AlertService.cancelNotification(this);
            // Taken from the launching intent; getStringExtra returns null when the extra is
            // absent, as on a launch that did not come from an alert.
            manager2.setNtId(getIntent().getStringExtra("com.welvelia.android.applicationmanager.alert.id"));
            ((BaseApplication) getApplication()).setListener(manager2);
            this.downloadManager.start();
            // super.onCreate runs last, after all the set-up above.
            super.onCreate(savedInstanceState);
        }
        catch (Exception aEx) {
            // Exception and OutOfMemoryError are caught separately because an Error is not an
            // Exception; both go to reportError.
            reportError(aEx);
        }
        catch (OutOfMemoryError err) {
            reportError(err);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return actionBarHelper.createOptionsMenu();
    }

    /**
     * Tear-down order: pages are cleared before the catalogue listener is removed and the
     * catalogue released, then the NPS dialogs are dismissed, the inactivity timer is cleared, the
     * application manager is destroyed and the saved default exception handler is restored.
     */
    @Override
    protected void onDestroy() {

        this.setKeepScreenOn(false);
        session = null;
        // Detaches this activity as the application's host, the reverse of setHost in onCreate.
        application.setHost(null);
        this.contentHelper.clearPages();
        // unregister listener
        if (this.itemsCallback != null) {
            final AppCatalog catalog = this.application.getDataManager();
            catalog.removeListener(this.itemsCallback);
            this.itemsCallback = null;
            // release is called only when a callback was registered, which keeps it paired with
            // onCreate's subscription.
            catalog.release();
        }

        if (npsFeedbackDialog != null) {
            npsFeedbackDialog.dismiss();
            npsFeedbackDialog = null;
        }

        if (npsDialog != null) {
            npsDialog.dismiss();
            npsDialog = null;
        }
        InactivityTimers.clearTimer(this);

        downloadManager.destroy();

        // Suppression du UncaughtExceptionHandler propre
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        // Resetting active makes late UI-thread posts skip the dialogs and deep links.
        active = false;
        super.onDestroy();
    }

    /**
     * The page name is read before the controller handles the key, so updateBackButton can compare
     * the old page with the new one. When the key brings the hub back, the title is reset to the
     * app name. Keys the controller does not take go to the Activity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        String pageName = contentHelper.getCurrentPageName();

        boolean handled = false;
        if (contentHelper.handleKeyEvent(keyCode, event)) {
            updateBackButton(pageName);
            if (contentHelper.isHubVisible()) {
                setTitle(application.getText(R.string.app_name));
            }
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(final int aKeyCode, final KeyEvent aEvent) {
        switch (aKeyCode) {
            // A MENU key without repeats toggles the helper's menu. If the menu is not built yet,
            // or the key repeats, the case falls through to default and the Activity handles it.
            case KeyEvent.KEYCODE_MENU:
                if (optionsMenu != null && aEvent.getRepeatCount() == 0) {
                    optionsMenu.toggle();
                    return true;
                }
            default:
                return super.onKeyUp(aKeyCode, aEvent);
        }

    }

    /**
     * Deep links are followed only after the main page has started. The path is split at its last
     * '/': "/app/detail/42" navigates to "/app/detail" with current_app "42". The path must
     * contain a '/'. A description's link, "appliscope://alert/browser/<url>", opens the browser
     * page on its url.
     */
    @Override
    public void onNewIntent(final Intent aIntent) {
        if (active) {
            // Intents without a data URI are ignored.
            final Uri uri = aIntent.getData();
            if (uri != null) {
                final int index = uri.getPath().lastIndexOf('/');
                String url = uri.getPath().substring(0, index);
                final String buzzId = uri.getPath().substring(index + 1, uri.getPath().length());
                final Bundle toSend = new Bundle();
                toSend.putString("current_app", buzzId);
                toSend.putBoolean("BZS.SA", true);
                // The browser test compares the whole URI string, scheme and host included, with
                // the application's base URL. It then overrides only url; current_app keeps the
                // last path segment computed above.
                final String browser = application.getBaseUrl() + "/browser/";
                if (uri.toString().startsWith(browser)) {
                    url = "/browser";
                    toSend.putString("com.welvelia.android.appliscope.url.string", uri.toString().substring(browser.length()));
                }
                application.navigate(url, toSend);
            }
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Runs after onCreate has set the content view, so the controller can attach its views to
        // it.
        actionBarHelper.postCreate();
        this.contentHelper.attachViews();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        actionBarHelper.resume();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return actionBarHelper.prepareMenu(menu);
    }

    @Override
    public final boolean onMenuOpened(int aFeature, Menu aMenu) {
        // The helper gets the first chance to open the menu; the platform handles it only when the
        // helper declines.
        return actionBarHelper.openMenu(aFeature) ? true : super.onMenuOpened(aFeature, aMenu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        actionBarHelper.closePanel(featureId);
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Checks the item with the given id; does nothing before onCreateMenu has stored the menu, or
     * when the id is not in it.
     */
    public final void highlightMenuItem(final int aItemId) {
        if (optionsMenu != null) {
            ActionMenuItem menuItem = optionsMenu.findItem(aItemId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem aItem) {
        return actionBarHelper.handleOptionsItem();
    }

    /**
     * Storing the menu here is what enables highlightMenuItem, getSearchMenuItem and the MENU key
     * toggle; the presenter and the search view are bound to each menu that is created.
     */
    @Override
    public final boolean onCreateMenu(ActionMenu aMenu) {
        optionsMenu = aMenu;
        new MenuPresenter(this).bind(optionsMenu);
        SearchBarController.attachSearchView(this);
        return true;
    }

    @Override
    public final boolean onMenuItem(ActionMenuItem aItem) {
        String pageName = contentHelper.getCurrentPageName();
        int itemId = aItem.getItemId();
        boolean handled = false;
        // The home item, and the menu's Home entry that the MENU key shows, act as back: on the
        // first page that uncovers the hub. The page name taken before the step drives the back
        // button update.
        if (itemId == android.R.id.home || itemId == R.id.overflow_item_id) {
            contentHelper.handleBack();
            updateBackButton(pageName);
            handled = true;
        }
        else if (itemId == R.id.menu_search) {
            // Suggestions are loaded unless the current page name equals that key; the item is
            // still reported as not handled.
            if (!"application.viewid.key".equals(contentHelper.getCurrentPageName())) {
                application.getDataManager().loadSearchSuggestions();
            }
        }
        return handled;
    }

    @Override
    public void addContentView(View aView, ViewGroup.LayoutParams aParams) {
        // Extra content views go into the helper's layout, not the window.
        this.actionBarHelper.addView(aView, aParams);
    }

    @Override
    public final void releaseScreenOn() {
        SFRAppliScope.this.setKeepScreenOn(false);
    }

    /**
     * Counts progress requests so the indicator shows at the first start and hides at the last
     * stop. A start uses the value before incrementing and a stop the value after decrementing,
     * and 0 in either case switches visibility. Example: start, start, stop, stop gives 0→1
     * (shown), 1→2, 2→1, 1→0 (hidden). A stop with nothing outstanding gives -1, which is reset to
     * 0 without changing visibility.
     */
    @Override
    public final void updateProgress(final boolean mode) {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                int diff = 0;
                if (mode) {
                    diff = progressCounter.getAndIncrement();
                }
                else {
                    diff = progressCounter.decrementAndGet();
                }
                if (diff == 0) {
                    actionBarHelper.setProgressVisible(mode);
                }
                else if (diff < 0) {
                    progressCounter.set(0);
                }
            }
        });
    }

    @Override
    public final void showLoadingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Created on first use, with a cancel listener that finishes the activity.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(SFRAppliScope.this);
                    loadingDialog.setOnCancelListener(new CloseOnCancelListener(SFRAppliScope.this));
                }
                loadingDialog.show();
            }
        });
    }

    public final void setKeepScreenOn(boolean keep) {
        if (keep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void closeOptionsMenu() {
        if (!actionBarHelper.isMenuOpen()) {
            super.closeOptionsMenu();
        }
    }

    @Override
    public final void hideLoadingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // A dialog is created even if none was ever shown, so dismiss always has an object
                // to act on.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(SFRAppliScope.this);
                    loadingDialog.setOnCancelListener(new CloseOnCancelListener(SFRAppliScope.this));
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Unlike updateProgress, this sets visibility directly and leaves the counter unchanged.
     */
    public final void setActionBarProgress(final boolean mode) {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                actionBarHelper.setProgressVisible(mode);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The helper sees each key first; the Activity dispatch runs only when the helper returns
        // false.
        return actionBarHelper.dispatchKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public final void closeLoadingAndFinish() {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(SFRAppliScope.this);
                    loadingDialog.setOnCancelListener(new CloseOnCancelListener(SFRAppliScope.this));
                }
                loadingDialog.dismiss();
                // The activity finishes only after the dialog is dismissed.
                SFRAppliScope.this.finish();
            }
        });
    }

    /**
     * Shown only while the main page is active and the activity is not finishing; each call
     * creates a new dialog and replaces the stored one. The submit handler checks the same
     * condition again, since the state can change while the dialog is up. If still active, it
     * navigates to "/nps" and submits; otherwise it only dismisses. Either way it then removes its
     * own listener.
     */
    @Override
    public final void showFeedbackDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing() && active) {
                    npsFeedbackDialog = new FeedbackDialog(SFRAppliScope.this);
                    npsFeedbackDialog.setOnSubmitListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View aView) {
                            if (!isFinishing() && active) {
                                application.navigate("/nps", null);
                                npsFeedbackDialog.submit();
                            }
                            else {
                                npsFeedbackDialog.dismiss();
                            }

                            npsFeedbackDialog.setOnSubmitListener(null);
                        }
                    });
                    npsFeedbackDialog.show();
                }
            }
        });
    }

    /**
     * Views that are not in the window hierarchy are looked up in the pages held by the navigation
     * controller.
     */
    @Override
    public View findViewById(int id) {
        View child = super.findViewById(id);
        if (child == null) {
            child = contentHelper.findContentView(id);
        }
        return child;
    }

    /**
     * Uses the same guard as the feedback dialog. Both buttons dismiss the dialog and then clear
     * both handlers; the store button also opens a store URI formatted with this package name.
     */
    @Override
    public final void showNpsDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing() && active) {
                    npsDialog = new MessageDialog(SFRAppliScope.this);
                    npsDialog.setTitle(getString(R.string.nps_title, getString(R.string.app_name)));
                    npsDialog.setMessage(R.string.nps_description);
                    npsDialog.setCancelable(true);
                    npsDialog.setPositiveButton(R.string.theme_btn_cancel, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            npsDialog.dismiss();
                            npsDialog.setNegativeButton((CharSequence) null, null);
                            npsDialog.setPositiveButton((CharSequence) null, null);
                        }
                    });
                    npsDialog.setNegativeButton(R.string.nps_store_btn, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            npsDialog.dismiss();
                            npsDialog.setNegativeButton((CharSequence) null, null);
                            npsDialog.setPositiveButton((CharSequence) null, null);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.nps_store_details_uri, getPackageName())));
                            try {
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException anfe) {
                                // do nothing.
                            }
                        }
                    });
                    npsDialog.show();
                }
            }
        });
    }

    /**
     * Keeps the screen on during the wizard; onWizardStep clears the flag once no navigation is
     * pending, and releaseScreenOn and onDestroy clear it as well.
     */
    @Override
    public final void openWizard() {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SplashScreen.hideSplash(SFRAppliScope.this);
                SFRAppliScope.this.setKeepScreenOn(true);
                SFRAppliScope.this.actionBarHelper.controller().prepare();
                SFRAppliScope.this.highlightMenuItem(R.id.overflow_item_id);
                SFRAppliScope.this.showSpinner();
                application.navigate("/wizard/loader", null);
            }
        });
    }

    @Override
    public final AppDialog createLoader() {
        return new MessageDialog(this);
    }

    @Override
    public void invalidateOptionsMenu() {
        actionBarHelper.invalidateMenu();
    }

    @Override
    public final AppManagerHost getSession() {
        return session;
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final ActionMenuItem getSearchMenuItem() {
        return optionsMenu == null ? null : optionsMenu.findItem(R.id.menu_search);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent; the next overload then gives it fill-parent
        // params.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every setContentView path ends here: the helper places the view and the navigation
        // controller keeps it as its main view, so contentHelper must already be set.
        actionBarHelper.setContentView(view, params);
        contentHelper.setMainView(view);
    }

    @Override
    public void openOptionsMenu() {
        // The helper's menu is tried first; the platform menu opens only if that fails.
        if (!actionBarHelper.tryOpenMenu()) {
            super.openOptionsMenu();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBarHelper.controller().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        actionBarHelper.controller().setTitle(titleId);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // When DisplayUtils.getOrientation returns 3, every request is replaced by landscape; any
        // other value lets the request through unchanged.
        if (DisplayUtils.getOrientation(this) == 3) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public final ActionBarHelper getActionBarHelper() {
        return this.actionBarHelper;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Keeps the helper's title text in step with every Activity title change.
        actionBarHelper.setTitleText(title);
        super.onTitleChanged(title, color);
    }

    public final void showSpinner() {
        this.contentHelper.setBezelEnabled(true);
    }

    public final void reloadContent() {
        this.contentHelper.showBezelPanel();
    }

    @Override
    public final void reloadView() {
        // Delegates to showError with code -1 and no message.
        showError(-1, null);
    }

    public final NavigationController getContentHelper() {
        return contentHelper;
    }

    /**
     * Switches from the launch flow to the normal UI. Setting active first stops further wizard
     * steps and enables deep links and the NPS and feedback dialogs. "/new" is opened, then an
     * alert deep link from the launch intent if there is one, then "/welcome"; the interstitial
     * banner is skipped for alert launches.
     */
    protected final void startMainPage() {
        this.active = true;
        this.contentHelper.setCurrentMode(Screen.ViewMode.INNER);
        this.actionBarHelper.controller().prepare();
        this.highlightMenuItem(R.id.overflow_item_id);
        SplashScreen.hideSplash(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle(application.getText(R.string.app_name));
        application.open("/new");
        Uri uri = this.getIntent().getData();
        // Only a launch that carries both the alert id extra and a data URI is followed. The path
        // is split at its last '/' as in onNewIntent, so "/item/7" goes to "/item" with
        // current_app "7", but no browser URL test is made here.
        if (this.getIntent().hasExtra("com.welvelia.android.applicationmanager.alert.id") && uri != null) {
            final int index = uri.getPath().lastIndexOf('/');
            String url = uri.getPath().substring(0, index);
            final String buzzId = uri.getPath().substring(index + 1, uri.getPath().length());
            final Bundle toSend = new Bundle();
            toSend.putString("current_app", buzzId);
            toSend.putBoolean("BZS.SA", true);
            application.navigate(url, toSend);
        }
        application.open("/welcome");
        // The bezel is turned off now that the main page is up; the panel stays visible only if
        // the saved session state says it was visible.
        this.contentHelper.setBezelEnabled(false);
        if (!ApplicationManagerPrefs.loadSessionState(application).isVisible) {
            this.contentHelper.hideBezelPanel();
        }
        String adSpotId = "867"; // interstitial
        if (!getIntent().hasExtra("com.welvelia.android.applicationmanager.alert.id")) {
            final AppNavigator navigator = application.getNavigator();
            final AdManager adManager = application.getHelper();
            // The banner is placed in the inter_pub_banner view. Links it opens go through the
            // application's openUri, and its dismiss and show callbacks need no action.
            final View parentView = findViewById(R.id.inter_pub_banner);
            final BannerDisplay bannerDisplay = new BannerDisplay(this, adManager, navigator, parentView);
            bannerDisplay.showById(adSpotId, new BannerListener() {
                @Override
                public final void onLinkOpened(String target) {
                    application.openUri(target);
                }

                @Override
                public final void onDismissed() {
                }

                @Override
                public final void onShown() {
                }
            });
        }
        Analytics.logAction(application, "welcome", null);
    }


    /**
     * Set by the best-of view once it is shown.
     */
    public final void setBestOfDisplayed(final boolean displayed) {
        this.bestOfDisplayed = displayed;
    }

}
