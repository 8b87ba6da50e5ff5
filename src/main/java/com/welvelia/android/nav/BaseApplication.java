package com.welvelia.android.nav;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.welvelia.android.i.initapp.InitAppRequest;
import com.welvelia.android.storage.StorageListener;
import com.welvelia.android.k.task.TaskScheduler;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base application class handling view navigation and session tracking.
 * 
 * To declare your own application, add to your application section of the
 * application descriptor file the following line
 * <pre>{@code <application ... android:name="com.yourpackage.yourapplication"/>}</pre>
 */
public abstract class BaseApplication extends  Application implements Router, StorageListener {


    public static boolean isEnabled() {      
        return true;
    }   


    @Deprecated
    private boolean deprecatedFlag = false;

    
    public abstract TaskScheduler getConfig();
    
    public abstract void setTrackingEnabled(boolean enabled);
    
    public abstract String getBaseUrl();

    private InitAppRequest listener = null;
    /**
     * Session tracker.
     */
    private AppNavigator navigator = null;

	/**
	 * Built lazily by getRouter with the base URL; setRouter may replace it, and setting null
	 * brings back a new default router.
	 */
	protected Router router = null;

	/**
	 * Number of currently resumed contexts.
	 */
	private AtomicInteger resumeCount = new AtomicInteger(0);

	/**
	 * Not synchronized; the first caller creates the router.
	 */
	public final Router getRouter() {
		if (this.router == null)
			this.router = new RouterImpl(this, getBaseUrl());
		return this.router;
	}

	/**
	 * Created on first use, so tracking calls also create the navigator.
	 */
	public final AppNavigator getNavigator() {
		if (this.navigator == null) {
			this.navigator = new AppNavigator(this);
		}
		return this.navigator;
	}

	
	/**
	 * Navigate to the given ViewId with the given arguments.
	 * 
	 * @param viewId
	 *            the ViewId to navigate to
	 * @param data
	 *            the arguments to pass to this new view
	 */
	@Override
	public final void navigate(String viewId, Bundle data) {
	    this.getRouter().navigate(viewId, data);
	}

	/**
	 * Open the given ViewId.
	 * @param viewId
	 *            the ViewId to open
	 */
	@Override
	public final void open(String viewId) {
	    this.getRouter().open(viewId);
	}
	
	/**
     * Go back to the previous view if there is a previous view saved in the app history.
     * 
     * <p>
     * The navigation is done asynchronously.
     * </p>
     * 
     * @return <tt>true</tt> if it's possible to navigate back
     * 
     * @see #refresh()
     */
	@Override
	public final boolean back() {
	    return this.getRouter().back();
	}
    
    /**
     * Refresh the current view. This will re-navigate to the current view
     * putting the boolean extra field "update" set to <tt>true</tt> so that
     * the view can process it.
     * <p>
     * The navigation is done asynchronously.
     * </p>
     * 
     * @return <tt>true</tt> if it's possible to refresh
     */
	@Override
	public final boolean refresh() {
	    return this.getRouter().refresh();
	}
    
    /**
     * Clear the navigation history.
     */
	@Override
	public final void clearHistory() {
	    this.getRouter().clearHistory();
	}

	/**
	 * Remove the specific viewId from the history if this viewId exists and it is at the top of the stack.
	 * 
	 * @param viewId The view ID to remove from the history.
	 * 
	 * @return <tt>true</tt> if the specified viewId was present at the top of the stack and it has
	 *          been removed.
	 */
    @Override
    public final boolean removeIfTop(final String viewId) {
        return this.getRouter().removeIfTop(viewId);
    }
    
    
    /**
     * Register a router to the application.
     * @param router the router to be used in navigate, open, back and refresh
     */
    public final void setRouter(final Router router) {
        this.router  = router;
    }
	    
	/**
	 * @return <tt>true</tt> if at least one context is currently resumed
	 */
	public final boolean isResuming() {
		return this.resumeCount.get() > 0;
	}
	
	public final void setListener(InitAppRequest listener) {
        this.listener  = listener;
	}

	
	/**
     * This method must be called when resuming an activity from the flow!
     * 
     * @param ctx
     *            the current active context
     */
    public final void onContextResumed(Context ctx) {
        final String from = ctx.getClass().getSimpleName();

        // a session starts only when the first context is resumed
        if (this.resumeCount.getAndIncrement() == 0) {
            // we're starting ...

            String trigger = "manual";

            // The intent extras are checked in order and the first present one wins; non-Activity
            // contexts always report "manual".
            if (ctx instanceof Activity) {
                String key = "com.welvelia.android.applicationmanager.trigger.method.";
                if (((Activity) ctx).getIntent().getStringExtra(key + "from_resume") != null) {
                    trigger = "resume";
                } else if (((Activity) ctx).getIntent().getStringExtra(key + "from_alert") != null) {
                    trigger = "alerting";
                } else if (((Activity) ctx).getIntent().getStringExtra(key + "from_xref") != null) {
                    trigger = "crossref";
                } else if (((Activity) ctx).getIntent().getStringExtra(key + "skip") != null) {
                    trigger = "toskip";
                }
            }
            
            getNavigator().startSession(trigger);
        }

    }

    /**
     * This method could be called when pausing only one activity from the flow!
     * 
     * @param ctx
     *            the current context
     */
    public final void onContextPaused(Context ctx) {
        final String from = ctx.getClass().getSimpleName();

        // the session ends when the last resumed context is paused
        final Integer activeActivities = this.resumeCount.decrementAndGet();

        // Only the last pause ends the session; the navigator is then re-initialised for the next
        // one.
        if (activeActivities == 0) {
            // we're finishing ...
            
            getNavigator().endSession();
            getNavigator().init();
            
            // If this activity is resumed next, onContextResumed finds this extra and reports the
            // "resume" trigger.
            if (ctx instanceof Activity) {
                ((Activity) ctx).getIntent().putExtra(
                        "com.welvelia.android.applicationmanager.trigger.method.from_resume", "yes");
            }
        } else if (activeActivities < 0) {
            // more pauses than resumes: reset the counter
            this.resumeCount.set(0);
        }
    } 
    
	
	/**
	 * Opens the database through the three-argument variant; the error handler is ignored.
	 *
	 * @param dbName	the specified database name.
	 * @param mode		the specified mode name.
	 * @param factory   the specified cursor factory.
	 * @param errorHandler  ignored.
	 *
	 * @return the database that's been opened.
     */
	@TargetApi(11)
	@Override
	public SQLiteDatabase openOrCreateDatabase(final String dbName, final int mode, final SQLiteDatabase.CursorFactory factory,
											   final DatabaseErrorHandler errorHandler) {
		return openOrCreateDatabase(dbName, mode, factory);
	}

    /**
     * Manage intent navigation.
     */
	private final static class RouterImpl implements Router {
	    
        static final class HistoryEntry {
            public final String viewId;
            public final Bundle args;

            public HistoryEntry(String viewId, Bundle args) {
                this.viewId = viewId;
                this.args = args;
            }
        }
        
        /**
         * The top entry is the current view; entries are pushed only by navigate.
         */
        protected Stack<HistoryEntry> history = new Stack<HistoryEntry>();
        private BaseApplication app = null;
        final String baseUrl;

        public RouterImpl(BaseApplication application, String baseUrl) {
            this.app = application;
            this.baseUrl = baseUrl;
        }

        @Override
        public final void navigate(String viewId, Bundle data) {

            final Context ctx = this.app;
            // A request flagged "loadViewFromBackground" is dropped while no context is resumed;
            // null data always navigates.
            if (this.app.isResuming() || data == null
                    || !data.getBoolean("loadViewFromBackground", false)) {
                Bundle args = data;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + viewId));
                // Needed because the activity is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (args != null && !args.isEmpty()) {
                    intent.putExtras(args);
                }

                try {
                    ctx.startActivity(intent);
                    // isEnabled always returns true, so every started view is recorded.
                    if (BaseApplication.isEnabled()) {          
                        // Pushed only after startActivity returns; on ActivityNotFoundException
                        // the history is unchanged.
                        history.add(new HistoryEntry(viewId, data));
                    }

                } catch (ActivityNotFoundException e) {
                    // ignored: no activity handles this view
                }
            }
        }

        @Override
        public final boolean removeIfTop(String viewId) {
            boolean hasBeenRemoved = false;
            // A null id, an empty history or a different top all return false.
            if (viewId != null) {
                final Stack<HistoryEntry> hist = this.history;
                if (!hist.isEmpty()) {
                    String top = hist.peek().viewId;
                    if (viewId.equals(top)) {
                        hist.pop();
                        hasBeenRemoved = true;
                    }
                }
            }
            return hasBeenRemoved;
        }

        @Override
        public final void open(String viewId) {
            navigate(viewId, null);
        }

        @Override
        public final boolean back() {
            final Stack<HistoryEntry> hist = this.history;
            boolean isBackExecuted = false;

            // With 0 or 1 entries nothing is navigated and false is returned, though a single
            // entry is still dropped.
            if (!hist.isEmpty()) {
                // drop the current view
                hist.pop();

                if (!hist.isEmpty()) {
                    // the previous view is navigated to again and re-added to the history
                    HistoryEntry entry = hist.pop();
                    Bundle data = entry.args != null? entry.args : new Bundle();
                    data.putBoolean("loading_view_back", true);
                    navigate(entry.viewId, data);
                    isBackExecuted = true;
                }
            }

            return isBackExecuted;
        }

        @Override
        public final void clearHistory() {
            this.history.clear();
        }

        @Override
        public final boolean refresh() {
            final Stack<HistoryEntry> hist = this.history;
            boolean isRefreshed = false;

            // A new bundle holding only "update" is sent; the view's original arguments are not
            // resent.
            final Bundle data = new Bundle();
            data.putBoolean("update", true);

            if ((this.app.isResuming() || !data.getBoolean("loadViewFromBackground", false))
                    && !hist.isEmpty()) {
                // Peek only: a refresh never changes the history.
                HistoryEntry entry = hist.peek();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + entry.viewId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(data);

                this.app.startActivity(intent);
                isRefreshed = true;
            }

            return isRefreshed;
        }
    }
	
}
