/*
 * Caches the app catalog by pairing an AppDatabase with the AppliScopeApi web service. Most load
 * methods schedule a task on the app's TaskScheduler that reads the store and announces the result
 * through a ListenerDispatcher. Several of them then chain a loader task from this package, which
 * fetches from the web service, saves the answer and announces it again. refreshAll refetches the
 * catalog's lists in separate tasks, rewriting each stored list and announcing it. The loading
 * indicator goes up with beginLoading just before a network task is submitted and down with
 * endLoading when that task ends. Lock objects are shared with the loaders, so a list's cached
 * batch and its fetched batch are announced one at a time.
 */
package com.welvelia.android.appliscope.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListener;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.VersionInfo;
import com.welvelia.android.appliscope.network.AppPage;
import com.welvelia.android.appliscope.network.AppliScopeApi;
import com.welvelia.android.appliscope.network.DownloadReporter;
import com.welvelia.android.appliscope.network.WebServiceException;
import com.welvelia.android.appliscope.storage.AppDatabase;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.k.task.TaskScheduler;

import java.util.LinkedList;
import java.util.List;

public class AppCatalog {

    static final String TAG = AppCatalog.class.getSimpleName();

    /**
     * Supplies the scheduler and database at construction, the loading indicator through
     * getNotifier, string resources and the preference context.
     */
    SFRAppliScopeApplication app;

    /**
     * Package-private, like the scheduler, web service, notifier and the page locks, so the loader
     * classes in this package can use them for the catalog.
     */
    AppDatabase store;
    TaskScheduler executor;
    AppliScopeApi webService;
    ListenerDispatcher notifier;

    /** Currently selected app. */
    private AppInfo currentApp;
    private DownloadReporter userState;

    /**
     * Timestamp of the last catalog answer, passed to fetchNewAppsSince; restored from the
     * last_update preference and written back by refreshAll whenever the service returns a
     * different one.
     */
    private long lastUpdate;
    /**
     * Read once from free_pref in the constructor and never reassigned here; it filters the store
     * query for trending apps in loadAppPages.
     */
    private boolean freeOnly;

    /**
     * Held while a page of new apps is read from the store and announced, and while AppPageLoader
     * or refreshAll announce fetched pages, so those announcements don't interleave.
     */
    Object pageLock;

    /**
     * Main categories, filled by refreshAll or lazily from the store by loadCategories; read and
     * written only under appsLock.
     */
    private ExtendedInfo[] apps;

    private Object appsLock;
    /**
     * Held by loadSelections and by the selections step of refreshAll around announcing
     * selections.
     */
    private Object topAppsLock;

    /**
     * Taken only by the suggestions step of refreshAll while it announces new suggestions.
     */
    private Object categoryLock;
    /**
     * Shared by CachedPageLoader, WebPageLoader and the top-downloads step of refreshAll around
     * announcing top-download pages.
     */
    Object categoryPageLock;

    /**
     * Held by loadTopLikedApps and by the top-liked step of refreshAll around announcing favorite
     * apps.
     */
    private Object recentLock;

    /**
     * Both preferences are read only here, so a later change to free_pref is not seen by this
     * instance.
     */
    public AppCatalog(SFRAppliScopeApplication app) {
        super();
        this.app = app;
        this.executor = app.getConfig();
        this.store = app.getDatabase();
        this.webService = new AppliScopeApi(this.app);
        this.notifier = new ListenerDispatcher();
        this.userState = new DownloadReporter(this.app);

        // Values stored in the preferences
        this.freeOnly = PrefsHelper.getBoolean(this.app, "free_pref", false);
        // With no stored value, the first refresh passes 0 to fetchNewAppsSince.
        this.lastUpdate = PrefsHelper.getLongOrDefault(this.app, "last_update", 0);

        this.pageLock = new Object();

        this.appsLock = new Object();

        this.topAppsLock = new Object();

        this.categoryLock = new Object();
        this.categoryPageLock = new Object();
        this.recentLock = new Object();
    }

    public final void addListener(AppListListener listener) {
        this.notifier.addListener(listener);
    }

    public final void removeListener(AppListListener listener) {
        this.notifier.removeListener(listener);
    }

    /**
     * Cancels group 100, the value that refreshAll's tasks pass as their second argument, as do
     * load requests whose delay is 0. It then drops all listeners and closes the store.
     */
    public final void release() {
        if (this.executor != null) {
            this.executor.cancelGroup(100);
        }
        this.notifier.clearListeners();
        this.store.close();
    }

    /**
     * Launches a background refetch of remote catalog and subsequent updates of local catalog.
     */
    public final void refreshAll() {
        this.executor.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Unused images are deleted before any list is refetched.
                store.deleteUnusedImages();

                // Each beginLoading here runs on the outer task just before its fetch task is
                // submitted; that task calls endLoading after success or after a caught
                // WebServiceException.
                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // First asks only what changed since lastUpdate; an empty answer skips
                            // the full reload, and the stamp then comes from this page.
                            AppPage page = webService.fetchNewAppsSince(lastUpdate);
                            AppInfo[] result = page.getApps();
                            if (result.length > 0) {
                                // When something is new, the stored images and apps are cleared
                                // and rewritten from the first 20 apps at position 1, and the
                                // whole page is announced at position 0.
                                page = webService.fetchNewApps(1, 20);
                                result = page.getApps();
                                store.beginTransaction();
                                store.clearImages();
                                store.saveAppsWithImages(result);
                                store.endTransaction();
                                synchronized (pageLock) {
                                    notifier.notifyAppInfosAdded(0, result, page.hasMore());
                                }
                            }

                            // page is the last response fetched, so the stamp comes from the full
                            // page when one was loaded; the preference is written only when the
                            // stamp changes.
                            long stamp = page.getTimestamp();
                            if (lastUpdate != stamp) {
                                lastUpdate = stamp;
                                PrefsHelper.putLong(app, "last_update", stamp);
                            }

                        } catch (WebServiceException e) {
                            // On failure lastUpdate is left as it was, so the next refresh asks
                            // again from the same point.
                            notifier.notifyFailure(2, e.getErrorCode());
                        }
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ExtendedInfo[] result = webService.fetchCategories();
                            store.beginTransaction();
                            store.clearMainCategories();
                            store.saveCategories(result);
                            store.endTransaction();
                            // Publishing under appsLock lets loadCategories reuse this list
                            // instead of reading the store. It is filtered by rank as the list
                            // loadCategories builds.
                            synchronized (appsLock) {
                                apps = ranked(result);
                                notifier.notifyExtendedInfosChanged(apps);
                            }
                        } catch (WebServiceException e) {
                            notifier.notifyFailure(3, e.getErrorCode());
                        }
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Selections follow the same clear-and-save pattern into the secondary
                            // categories, and their failures share code 3 with the categories
                            // step.
                            ExtendedInfo[] result = webService.fetchSelections();
                            store.beginTransaction();
                            store.clearSecondaryCategories();
                            store.saveCategories(result);
                            store.endTransaction();
                            synchronized (topAppsLock) {
                                notifier.notifySelections(result);
                            }
                        } catch (WebServiceException e) {
                            notifier.notifyFailure(3, e.getErrorCode());
                        }
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VersionInfo[] result = webService.fetchAutocomplete();
                            store.beginTransaction();
                            store.clearSearchSuggestions();
                            store.saveSearchSuggestions(result);
                            store.endTransaction();
                            synchronized (categoryLock) {
                                notifier.notifyVersionsChanged(result);
                            }
                        } catch (WebServiceException e) {
                            notifier.notifyFailure(9, e.getErrorCode());
                        }
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first 20 top downloads become the stored history that
                            // CachedPageLoader later serves pages from.
                            AppPage page = webService.fetchTopDownloaded(1, 20);
                            store.beginTransaction();
                            store.clearHistory();
                            store.saveHistoryApps(page.getApps());
                            store.endTransaction();
                            synchronized (categoryPageLock) {
                                notifier.notifyTopDownloads(0, page.getApps(), page.hasMore());
                            }
                        } catch (WebServiceException e) {
                            notifier.notifyFailure(7, e.getErrorCode());
                        }
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Top-liked apps become the stored favorites that loadTopLikedApps
                            // reads back.
                            AppPage page = webService.fetchTopLiked();
                            store.beginTransaction();
                            store.clearFavorites();
                            store.saveFavoriteApps(page.getApps());
                            store.endTransaction();
                            synchronized (recentLock) {
                                notifier.notifyAppInfosChanged(page.getApps());
                            }
                        } catch (WebServiceException e) {
                            notifier.notifyFailure(8, e.getErrorCode());
                        }
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing from this call is saved or announced in this class; only the
                        // loading count is balanced afterwards. The two tasks below do the same
                        // for club news and club updates.
                        webService.fetchPromo();
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        webService.fetchClubNews();
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);

                app.getNotifier().beginLoading();
                executor.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        webService.fetchClubUpdates();
                        app.getNotifier().endLoading();
                    }
                }, 100, 0);
            }
        }, 100, 2);
    }

    /**
     * Announces a page of trending apps from the store, then fetches what is missing. For example,
     * loadFirstPage asks for page 0 with count 10; if the store returns 4 apps, they are announced
     * at 0, and AppPageLoader is submitted with offset 4 and 6 more, so it calls fetchNewApps(5,
     * 6).
     */
    private void loadAppPages(final int page, final int count, final boolean all, final int delay) {
        this.executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                AppInfo[] result;
                synchronized (pageLock) {
                    // With all set, -1 is passed instead of count, yet count still decides below
                    // how many entries must be present before the network is skipped.
                    result = store.queryTrendingApps(freeOnly, page, all ? -1 : count);
                    // With count 0, an empty result is still announced and nothing is fetched,
                    // since the length can't be below 0.
                    if (result.length > 0 || count == 0) {
                        notifier.notifyAppInfosAdded(page, result, true);
                    }
                }
                // Fetch the missing entries from the web service.
                if (result.length < count) {
                    int more = (count > 0 ? count : 20) - result.length;
                    int offset = page + result.length;
                    AppCatalog.this.app.getNotifier().beginLoading();
                    // The follow-up is submitted with the same value as the outer task (delay, or
                    // 100 for 0) and with 0 as third argument, like the other network follow-ups.
                    AppCatalog.this.executor.executeRunnableGrouped(new AppPageLoader(AppCatalog.this,
                            offset, more), delay == 0 ? 100 : delay, 0);

                }
            }
        }, delay == 0 ? 100 : delay, 2);
    }

    /**
     * The store query has no limit; when fewer than 20 come back, the rest of 20 is fetched. For
     * example, 12 cached at offset 40 leads to fetchNewApps(53, 8).
     */
    public final void loadPage(int offset) {
        loadAppPages(offset, 20, true, 2);
    }

    /**
     * Top-download pages go through CachedPageLoader, which reads the stored history and fetches
     * the shortfall.
     */
    public final void loadCachedPage(int offset) {
        this.executor.executeRunnableGrouped(new CachedPageLoader(this, offset), 4, 2);
    }

    public final void loadPromos(final boolean freeOnly, final int offset) {
        this.executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                // Uses the freeOnly argument, which shadows the preference field.
                Score[] result = store.getPromos(offset, freeOnly);
                // More is reported once 20 or more promos come back, whatever offset was asked
                // for.
                notifier.notifyPromos(freeOnly, offset, result, result.length >= 20);
            }
        }, 3, 2);
    }

    /**
     * Reads one category from the store only; a missing one is reported as failure code 3 with
     * error -1, and nothing is fetched.
     */
    public final void loadCategory(final String name) {
        this.executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                ExtendedInfo result = store.getCategory(name);
                Object[] params = {" catId=", name};
                if (result != null) {
                    notifier.notifyExtendedInfoChanged(result);
                } else {
                    notifier.notifyFailure(3, -1);
                }
            }
        }, 5, 2);
    }

    /**
     * Served from the store when it has apps for the selection, otherwise fetched by
     * CategoryAppsLoader.
     */
    public final void loadCategoryApps(final String category) {
        this.executor.executeRunnableGrouped(new CategoryFallbackLoader(this, category), 6, 2);
    }

    /**
     * A delay of 0 becomes 100 for the submitted task, and SortedAppsLoader passes the same delay
     * on to its follow-up.
     */
    private void loadSortedApps(String term, int offset, int count, int delay) {
        this.executor.executeRunnableGrouped(new SortedAppsLoader(this, term, offset, count, delay), delay == 0 ? 100 : delay, 2);
    }

    /**
     * Twenty stored entries from offset, submitted with 5.
     */
    public final void loadSortedAppsFirst(final String term, final int offset) {
        loadSortedApps(term, offset, 20, 5);
    }

    /**
     * Five entries from offset 0. For example, delay 0 submits both this task and its
     * DateSortLoader with 100.
     */
    public final void loadSortedPage(String term, int delay) {
        loadSortedApps(term, 0, 5, delay);
    }

    public final void loadFirstPage() {
        loadAppPages(0, 10, false, 20);
    }

    /**
     * Search goes straight to the web service, and its results are announced but not stored. The
     * loading count goes up on the caller's thread.
     */
    public final void loadSearchResults(final String term, final int page) {
        this.app.getNotifier().beginLoading();
        this.executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    // The service is called with page + 1, so page 0 asks for its page 1, while
                    // listeners get page unchanged.
                    AppPage result = webService.searchApps(term, page + 1);
                    notifier.notifySearchResults(term, page, result.getApps(), result.hasMore());
                } catch (WebServiceException e) {
                    notifier.notifyFailure(9, e.getErrorCode());
                }
                app.getNotifier().endLoading();
            }
        }, 9, 1);
    }

    /**
     * The cached copy is announced first when present; SingleAppLoader fetches a fresh one when
     * there is none or when it fails the one-hour check.
     */
    public final void loadApp(final String appId, int delay) {
        this.executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                AppInfo result = store.getApp(appId);
                if (result != null) {
                    notifier.notifyAppInfoChanged(result);
                    // A cached copy younger than one hour is not fetched again.
                    long elapsed = System.currentTimeMillis() - result.getDownloadCount();
                    if (result != null && elapsed < 3600000) {
                        return;
                    }
                }

                app.getNotifier().beginLoading();
                // The fetch is submitted with 100, not with the caller's delay.
                executor.executeRunnableGrouped(new SingleAppLoader(AppCatalog.this, appId), 100, 0);
            }
        }, delay == 0 ? 100 : delay, 2);
    }

    /**
     * The first call reads the main categories from the store and keeps the ranked list in apps.
     * Later calls reuse it without reading the store, and refreshAll replaces it.
     */
    public final void loadCategories() {
        executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                synchronized (appsLock) {
                    // If the store returns null, apps stays null, null is announced, and the store
                    // is read again on the next call.
                    if (apps == null) {
                        apps = ranked(store.getMainCategories());
                    }
                    notifier.notifyExtendedInfosChanged(apps);
                }
            }
        }, 5, 2);
    }

    /**
     * Null entries and ranks (app counts) of zero or less are dropped: ranks 3, 0, -1, 2 keep 3
     * and 2. A null list stays null.
     */
    private static ExtendedInfo[] ranked(ExtendedInfo[] all) {
        if (all == null) {
            return null;
        }
        List<ExtendedInfo> infos = new LinkedList<ExtendedInfo>();
        for (ExtendedInfo info : all) {
            if (info != null && info.getRank() > 0) {
                infos.add(info);
            }
        }
        return infos.toArray(new ExtendedInfo[infos.size()]);
    }

    public final void loadSelections() {
        executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                synchronized (topAppsLock) {
                    // Unlike loadCategories, the store is read on every call, with the same rank
                    // filter.
                    ExtendedInfo[] secondary = store.getSecondaryCategories();

                    if (secondary != null) {
                        List<ExtendedInfo> infos = new LinkedList<ExtendedInfo>();
                        for (ExtendedInfo info : secondary) {
                            if (info != null && info.getRank() > 0) {
                                infos.add(info);
                            }
                        }
                        secondary = infos.toArray(new ExtendedInfo[infos.size()]);
                    }
                    notifier.notifySelections(secondary);
                }
            }
        }, 6, 2);
    }

    /**
     * Reads favorites under recentLock so this announcement doesn't interleave with the one from
     * refreshAll.
     */
    public final void loadTopLikedApps() {
        executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                synchronized (recentLock) {
                    AppInfo[] result = store.getFavoriteApps();
                    notifier.notifyAppInfosChanged(result);
                }
            }
        }, 4, 2);
    }

    /**
     * A null result from the store is passed to listeners as is.
     */
    public final void loadSearchSuggestions() {
        executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();

                VersionInfo[] result = store.getSearchSuggestions();
                Object[] params = {" count=", result == null ? null : result.length};

                notifier.notifyVersionsChanged(result);
            }
        }, 100, 2);
    }

    /**
     * Featured banners here, and the other banners in loadUpdates, are read only from the store,
     * both with 7.
     */
    public final void loadNews() {
        executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                Attachment[] featured = store.getFeaturedBanners();
                notifier.notifyAttachmentsChanged(featured);
            }
        }, 7, 2);
    }

    public final void loadUpdates() {
        executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                Attachment[] featured = store.getOtherBanners();
                notifier.notifyUpdates(featured);
            }
        }, 7, 2);
    }

    /**
     * Created once in the constructor, so callers share this one instance.
     */
    public final DownloadReporter getUserState() {
        return this.userState;
    }

    public final AppInfo getCurrentApp() {
        return this.currentApp;
    }

    /**
     * Plain field with no locking.
     */
    public final void setCurrentApp(AppInfo currentApp) {
        this.currentApp = currentApp;
    }

    /**
     * Scans the installed packages for an exact name match; a null or empty name returns false
     * without asking the PackageManager.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        boolean installed = false;
        if (!TextUtils.isEmpty(pkg)) {
            PackageManager pm = context.getPackageManager();
            // Flags 0 request no extra package data, since only packageName is compared.
            List<PackageInfo> infos = pm.getInstalledPackages(0);
            for (PackageInfo info : infos) {
                if (pkg.equals(info.packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * True only for a non-empty name that has a launch intent, so an installed package without a
     * launcher activity gives false here but true in isAppInstalled.
     */
    public static boolean isLaunchable(Context context, String pkg) {
        boolean launchable = !TextUtils.isEmpty(pkg) && context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
        return launchable;
    }

    /**
     * After an accepted rating the user's rating (the app's subtitle) is stored. The name returned
     * by the web service goes to listeners.
     */
    public final void rateApp(final AppInfo info, final int stars) {
        // The loading count goes up on the caller's thread and down in the task, after success or
        // after a WebServiceException.
        app.getNotifier().beginLoading();
        this.executor.executeRunnableGrouped(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned name is compared with the localized already-voted message to
                    // tell a refusal from an accepted vote.
                    String name = webService.rateApplication(info, stars);
                    // A refused vote (already rated) is told but not kept as the user's rating: the
                    // stored app, with the rating kept, is shown again.
                    if (!app.getString(R.string.like_error_already_vote).equals(name)) {
                        store.saveUserRating(info);
                    } else {
                        notifier.notifyAppInfoChanged(store.getApp(info.getItemId()));
                    }
                    // Listeners get the returned name in both branches.
                    notifier.notifyAppInfoUpdated(info, name);
                } catch (WebServiceException e) {
                    // Failure code 10, with nothing stored.
                    notifier.notifyFailure(10, e.getErrorCode());
                }
                app.getNotifier().endLoading();
            }
        }, 10, 1);
    }

    /**
     * Cancels the group whose value was passed when the tasks were submitted, for example 4 for
     * loadTopLikedApps and loadCachedPage.
     */
    public final void cancelTasks(int priority) {
        this.executor.cancelGroup(priority);
    }
}
