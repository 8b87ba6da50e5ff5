/*
 * Fans out app-list events to registered AppListListener objects, with one notify method per
 * callback. Each method holds the list's monitor for the whole dispatch. Callbacks therefore run
 * on the caller's thread in registration order, and other threads block in add, remove or notify
 * until the dispatch ends. A callback that adds or removes a listener on the same thread re-enters
 * the lock, but it changes the LinkedList mid-iteration, and the iterator then throws
 * ConcurrentModificationException.
 */
package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListener;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.VersionInfo;

import java.util.LinkedList;
import java.util.List;

class ListenerDispatcher {

    private static final String TAG = ListenerDispatcher.class.getSimpleName();

    /**
     * Registration order is notification order. The list also serves as the lock object for every
     * method.
     */
    private final List<AppListListener> listeners = new LinkedList<AppListListener>();


    public ListenerDispatcher() {
    }


    /**
     * Takes the same lock, so it waits for any dispatch in progress.
     */
    public final void clearListeners() {
        synchronized(this.listeners) {
            this.listeners.clear();
        }
    }


    /**
     * event and messageId reach each listener unchanged. With no listeners the call has no effect.
     */
    public final void notifyFailure(int event, int messageId) {

        synchronized(this.listeners) {
            for (AppListListener listener : this.listeners) {
                listener.onLoadFailed(event, messageId);
            }
        }
    }


    /**
     * The same apps array instance goes to every listener, so a listener that modifies it changes
     * what later listeners receive.
     */
    public final void notifyAppInfosAdded(int offset, AppInfo[] apps, boolean more) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfosAdded(offset, apps, more);
            }
        }
    }


    /**
     * Forwards a single AppInfo to onAppInfoChanged. Arrays go through notifyAppInfosChanged
     * instead.
     */
    public final void notifyAppInfoChanged(AppInfo app) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfoChanged(app);
            }
        }
    }


    /**
     * message is forwarded as given, null included.
     */
    public final void notifyAppInfoUpdated(AppInfo app, String message) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfoUpdated(app, message);
            }
        }
    }


    /**
     * Unlike notifyCategoryLoaded, this sends no offset or more flag.
     */
    public final void notifyCategoryUpdated(String category, AppInfo[] apps) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onCategoryUpdated(category, apps);
            }
        }
    }


    /**
     * offset and more pass through unchanged for paging. This method does not check them.
     */
    public final void notifyCategoryLoaded(String category, int offset, AppInfo[] apps, boolean more) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onCategoryLoaded(category, offset, apps, more);
            }
        }
    }


    /**
     * free selects onFreePromosLoaded and otherwise onAllPromosLoaded; scores and more pass
     * through unchanged.
     */
    public final void notifyPromos(boolean free, int offset, Score[] scores, boolean more) {

        if (free) {
            // The two branches take the lock separately, so exactly one callback type is sent per
            // call.
            synchronized (this.listeners) {
                for (AppListListener event : this.listeners) {
                    event.onFreePromosLoaded(offset, scores, more);
                }
            }
        } else {
            synchronized (this.listeners) {
                for (AppListListener event : this.listeners) {
                    event.onAllPromosLoaded(offset, scores, more);
                }
            }
        }

    }


    /**
     * The array is shared by all listeners, as in notifyAppInfosAdded.
     */
    public final void notifyAppInfosChanged(AppInfo[] apps) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfosChanged(apps);
            }
        }
    }


    /**
     * Batch counterpart of notifyExtendedInfoChanged.
     */
    public final void notifyExtendedInfosChanged(ExtendedInfo[] infos) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onExtendedInfosChanged(infos);
            }
        }
    }


    public final void notifyAttachmentsChanged(Attachment[] items) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAttachmentsChanged(items);
            }
        }
    }


    public final void notifyVersionsChanged(VersionInfo[] versions) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onVersionsChanged(versions);
            }
        }
    }


    /**
     * Null is ignored, and a listener already present by equals is not added again, so each
     * listener is notified once per event.
     */
    public final void addListener(AppListListener listener) {

        if (listener != null) {
            synchronized(this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
            }
        }
    }


    /**
     * Sends one ExtendedInfo to each listener, under the same lock as the batch form.
     */
    public final void notifyExtendedInfoChanged(ExtendedInfo info) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onExtendedInfoChanged(info);
            }
        }
    }


    /**
     * Removes the first equal entry. Removing a null or unregistered listener has no effect.
     */
    public final void removeListener(AppListListener listener) {

        if (listener != null) {
            synchronized(this.listeners) {
                this.listeners.remove(listener);
            }
        }
    }




    /**
     * Forwards to onTopDownloadsLoaded.
     */
    public final void notifyTopDownloads(int offset, AppInfo[] apps, boolean more) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onTopDownloadsLoaded(offset, apps, more);
            }
        }
    }


    /**
     * Forwards to onSearchResultsLoaded.
     */
    public final void notifySearchResults(String category, int offset, AppInfo[] apps, boolean more) {

        // category is forwarded alongside the page data, as in notifyCategoryLoaded.
        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onSearchResultsLoaded(category, offset, apps, more);
            }
        }
    }


    /**
     * Forwards to onSelectionsLoaded.
     */
    public final void notifySelections(ExtendedInfo[] infos) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onSelectionsLoaded(infos);
            }
        }
    }


    /**
     * Forwards to onUpdatesLoaded.
     */
    public final void notifyUpdates(Attachment[] items) {

        // items reach every listener as the same array instance.
        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onUpdatesLoaded(items);
            }
        }
    }


}
