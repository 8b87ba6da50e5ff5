/*
 * Owns the application-wide services. onCreate builds the HTTP clients, loading counter, storage
 * resolver, database, task scheduler, catalog and Facebook client in a fixed order, and the
 * getters hand them out, some created lazily on first call. Through openOrCreateDatabase, the
 * storage resolver decides whether database files live on external or internal storage. The
 * loading counter reports back through onLoadingStarted and onLoadingFinished, which drive the
 * progress indicator of the activity passed to setHost. setTrackingEnabled tears state down and
 * relaunches the process; onTerminate, also called by the crash handler, releases resources.
 */
package com.welvelia.android.appliscope;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.cache.observer.CacheNotifier;
import com.welvelia.android.appliscope.storage.AppDatabase;
import com.welvelia.android.appliscope.task.LoadingCounter;
import com.welvelia.android.manager.alerting.AlertingSettings;
import com.welvelia.android.manager.session.ApplicationManagerPrefs;
import com.welvelia.android.ads.AdManager;
import com.welvelia.android.http.HttpClient;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.social.connect.facebook.FacebookConnector;
import com.welvelia.android.social.connect.facebook.model.FacebookAppType;
import com.welvelia.android.twitter.TwitterHelper;
import com.welvelia.android.twitter.auth.TwitterAuthType;
import com.welvelia.android.storage.DatabasePathResolver;
import com.welvelia.android.k.task.TaskExecutor;
import com.welvelia.android.k.task.TaskScheduler;

import java.io.File;
import java.lang.ref.WeakReference;

public class SFRAppliScopeApplication extends BaseApplication implements LoadingCounter.LoadingCallback {
	// Constants
	/** Logging TAG */
	@SuppressWarnings("unused")
	private static final String TAG = SFRAppliScopeApplication.class.getSimpleName();

	/** Application services */
	private TaskScheduler serviceManager = null;
	/** Application database client */
	private AppDatabase database = null;
	/** Loading counter */
	private LoadingCounter notifier = null;
	/** HTTP client */
	private HttpClient pushClient = null;
	/** Application helper */
	private AdManager helper = null;
	/** Secondary storage handler */
	private DatabasePathResolver storageManager = null;
	/** Network client */
	private com.welvelia.android.appliscope.network.HttpClient preferences;
	
	/** Facebook Client */
	private FacebookConnector facebookClient = null;
	/** Twitter Client */
	private TwitterHelper twitterClient = null;
	
	/** Application catalog */
	private AppCatalog dataManager;

	/** The activity that shows the loading indicator, while it lives */
	private SFRAppliScope host = null;

	
	public final AppDatabase getDatabase() {
		return database;
	}
	
	public final void openUri(final String uri) {
		if (uri != null) {
			final Uri target = Uri.parse(uri);
			if (target.isAbsolute()) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, target);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// fail: nothing to do
				}
			}
		}
	}
	
	/**
	 * Resets the app. It turns alerting on, drops the ad helper and social clients, stops the
	 * scheduler and clears the detached thumbnail cache. It then writes version 1 into the
	 * database before closing and reopening it and resets session prefs. Finally it schedules the
	 * launch intent one second ahead and kills the process with status 2, so the alarm is what
	 * brings the app back.
	 */
	@Override
	public final void setTrackingEnabled(boolean isUserLevel) {
		AlertingSettings.setAlertingEnabled(getBaseContext(), true);
		if (helper != null) {
			helper = null;
		}
		if (serviceManager != null) {
			serviceManager.clearQueue();
			serviceManager.stopThreads();
			serviceManager = null;
		}
		// Cache management
		ThumbnailCache cache = ThumbnailCache.detach();
		if (cache != null) {
			cache.clear();
		}
		
		// Social clients
		facebookClient = null;
		twitterClient = null;
		
		// Database management
		final SQLiteDatabase target = database.getWritableDatabase();
		// The version is written while the old handle is still open, so it is stored in the file
		// the new AppDatabase will open.
		target.setVersion(1);
		
		database.close();
		database = new AppDatabase(this);
		
		// Clear application data
		ApplicationManagerPrefs.resetSession(this, isUserLevel);
		
		// Restart the Application
		
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
	    int mPendingIntentId = 0;
	    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), mPendingIntentId, mStartActivity, mStartActivity.getFlags());
	    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    // The alarm must be set before System.exit below; RTC wall-clock time now + 1000 ms fires
	    // about one second after the process dies.
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, mPendingIntent);
	    System.exit(2);
	}
	
	public final AppCatalog getDataManager() {
		return dataManager;
	}
	
	public final ThumbnailCache getCache() {
		return ThumbnailCache.getInstance(this);
	}
	
	@Override
	public final TaskScheduler getConfig() {
		return serviceManager;
	}
	
	public final HttpClient getPushClient() {
		return pushClient;
	}
	
	public final com.welvelia.android.appliscope.network.HttpClient getPreferences() {
		if (preferences == null) {
			preferences = new com.welvelia.android.appliscope.network.HttpClient(this);
		}
		return preferences;
	}
	
	public final FacebookConnector getFacebookClient() {
		if (facebookClient == null) {
			facebookClient = new FacebookConnector(this, FacebookAppType.FACEBOOK_GENERIC);
		}
		return facebookClient;
	}
	
	public final TwitterHelper getTwitterClient() {
		if (twitterClient == null) {
			twitterClient = new TwitterHelper(this, TwitterAuthType.TWITTER_GENERIC);
		}
		return twitterClient;
	}
	
	@Override
	public final String getBaseUrl() {
		return "appliscope://alert";
	}
	
	/**
	 * The helper captures pushClient and serviceManager as they are on the first call; later
	 * replacements of either are not seen until the field is reset to null.
	 */
	public final AdManager getHelper() {
		if (helper == null) {
			helper = new AdManager(this, pushClient, serviceManager);
		}
		return helper;
	}
	
	public final LoadingCounter getNotifier() {
		return notifier;
	}

	/**
	 * Both loading callbacks do nothing while no host is set; passing null stops them from
	 * touching an activity that is going away.
	 */
	public final void setHost(final SFRAppliScope host) {
		this.host = host;
	}

	@Override
	public final void onLoadingStarted() {
		if (host != null) {
			host.setActionBarProgress(true);
		}
	}

	@Override
	public final void onLoadingFinished() {
		if (host != null) {
			host.setActionBarProgress(false);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// Installed first so that failures in the setup below already go through CrashHandler,
		// which captures the previous default handler when it is constructed here.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		if (pushClient == null) {
			pushClient = new HttpClient(this);
		}
		if (preferences == null) {
			preferences = new com.welvelia.android.appliscope.network.HttpClient(this);
		}
		if (notifier == null) {
			notifier = new LoadingCounter(this);
		}
		// The resolver is created and monitoring before the database object, because
		// openOrCreateDatabase consults it to pick the file location.
		if (storageManager == null) {
			storageManager = new DatabasePathResolver(this, this);
			storageManager.startMonitoring();
		}
		if (database == null) {
			database = new AppDatabase(this);
		}
		CacheNotifier.getInstance();
		// Unlike the other services, the scheduler is recreated and started on every call, with no
		// null check.
		serviceManager = new TaskExecutor();
		serviceManager.startThreads();
		
		if (dataManager == null) {
			dataManager = new AppCatalog(this);
		}
		
		getFacebookClient();
		
		super.onCreate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTerminate() {
		// Releases roughly in reverse setup order; the database closes before the storage resolver
		// stops, since the resolver chose where its file lives.
		if (helper != null) {
			helper = null;
		}
		if (serviceManager != null) {
			serviceManager.stopThreads();
			serviceManager = null;
		}
		if (database != null) {
			database.close();
			database = null;
		}
		if (storageManager != null) {
			storageManager.stopMonitoring();
			storageManager = null;
		}
		dataManager.release();
		dataManager = null;
		ThumbnailCache.destroy();
		super.onTerminate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory) {
		// Without a resolver, the file comes from getDatabasePath and internal storage is used. On
		// external storage the mode argument is not applied. If opening there throws anything, the
		// resolver is switched to internal storage and db stays null, so the super call below
		// opens the same name internally.
		final boolean isExternalStorage = (storageManager != null) ? storageManager.usesExternalStorage() : false;
		final File file = (storageManager != null) ? storageManager.getDatabaseFile(name) : getDatabasePath(name);
		SQLiteDatabase db = null;
		if (isExternalStorage) {
			try {
				db = SQLiteDatabase.openOrCreateDatabase(file, factory);
			} catch (Exception ex) {
				storageManager.forceInternalStorage();
			}
		}
		if (db == null) {
			db = super.openOrCreateDatabase(name, mode, factory);
		}
		return db;
	}
	
	/**
	 * Holds the application only weakly, so the handler alone does not keep it alive.
	 */
	private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        WeakReference<Application> applicationRef = null;
        private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        public CrashHandler(final Application application) {
            applicationRef = new WeakReference<Application>(application);
        }

        @Override
        public final void uncaughtException(final Thread thread, final Throwable ex) {
            Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
            // Runs onTerminate to release resources and swallows any second failure. It then hands
            // the original exception to the handler that was default before this one, and exits
            // with status 1 in case that handler returns.
            try {
            	final Application app = applicationRef.get();
            	if (app != null) {
            		app.onTerminate();
            	}
            } catch (Throwable th) {
                // we’re crashing: unlucky
            }
            System.runFinalization();
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
            System.exit(1);
        }
    }
}
