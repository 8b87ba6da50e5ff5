package com.welvelia.android.appliscope.cache;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListener;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.model.ExtendedInfo;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.model.VersionInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Fans list events out to registered listeners. The list is guarded by its own lock, and every
 * callback runs while that lock is held.
 */
class ListenerDispatcher {

    private static final String TAG = ListenerDispatcher.class.getSimpleName();

    private final List<AppListListener> listeners = new LinkedList<AppListListener>();


    public ListenerDispatcher() {
    }


    public final void clearListeners() {
        synchronized(this.listeners) {
            this.listeners.clear();
        }
    }


    /**
     * A listener must not add or remove listeners from inside a callback on the same thread. The
     * lock is reentrant and the LinkedList iterator is fail-fast, so this throws
     * ConcurrentModificationException. Calls from other threads block until the loop finishes.
     */
    public final void notifyFailure(int event, int messageId) {

        synchronized(this.listeners) {
            for (AppListListener listener : this.listeners) {
                listener.onLoadFailed(event, messageId);
            }
        }
    }


    public final void notifyBitmaps(int offset, AppInfo[] bitmaps, boolean keepDuplicates) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfosAdded(offset, bitmaps, keepDuplicates);
            }
        }
    }


    public final void notifyBitmap(AppInfo bitmap) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfoChanged(bitmap);
            }
        }
    }


    /**
     * Forwards to onAppInfoUpdated.
     */
    public final void notifyBitmapError(AppInfo bitmap, String handle) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfoUpdated(bitmap, handle);
            }
        }
    }


    public final void notifyNamed(String category, AppInfo[] bitmaps) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onCategoryUpdated(category, bitmaps);
            }
        }
    }


    public final void notifyNamedBitmaps(String category, int offset, AppInfo[] bitmaps, boolean keepDuplicates) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onCategoryLoaded(category, offset, bitmaps, keepDuplicates);
            }
        }
    }


    /**
     * free selects onFreePromosLoaded and otherwise onAllPromosLoaded; scores and keepDuplicates pass
     * through unchanged.
     */
    public final void notifyPromos(boolean free, int offset, Score[] scores, boolean keepDuplicates) {

        if (free) {
            synchronized (this.listeners) {
                for (AppListListener event : this.listeners) {
                    event.onFreePromosLoaded(offset, scores, keepDuplicates);
                }
            }
        } else {
            synchronized (this.listeners) {
                for (AppListListener event : this.listeners) {
                    event.onAllPromosLoaded(offset, scores, keepDuplicates);
                }
            }
        }

    }


    public final void notifyBitmapArray(AppInfo[] bitmaps) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAppInfosChanged(bitmaps);
            }
        }
    }


    public final void notifyHandles(ExtendedInfo[] bindings) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onExtendedInfosChanged(bindings);
            }
        }
    }


    public final void notifyItems(Attachment[] items) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onAttachmentsChanged(items);
            }
        }
    }


    public final void notifyOptions(VersionInfo[] options) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onVersionsChanged(options);
            }
        }
    }


    /**
     * Null is ignored and a listener already present is not added twice, so each listener gets one
     * call per event.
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


    public final void notifyHandle(ExtendedInfo binding) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onExtendedInfoChanged(binding);
            }
        }
    }


    /**
     * Null is ignored; removing an absent listener does nothing.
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
    public final void notifyTopDownloads(int offset, AppInfo[] bitmaps, boolean insideRange) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onTopDownloadsLoaded(offset, bitmaps, insideRange);
            }
        }
    }


    /**
     * Forwards to onSearchResultsLoaded.
     */
    public final void notifySearchResults(String category, int offset, AppInfo[] bitmaps, boolean insideRange) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onSearchResultsLoaded(category, offset, bitmaps, insideRange);
            }
        }
    }


    /**
     * Forwards to onSelectionsLoaded.
     */
    public final void notifySelections(ExtendedInfo[] bindings) {

        synchronized(this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onSelectionsLoaded(bindings);
            }
        }
    }


    /**
     * Forwards to onUpdatesLoaded.
     */
    public final void notifyUpdates(Attachment[] items) {

        synchronized (this.listeners) {
            for (AppListListener event : this.listeners) {
                event.onUpdatesLoaded(items);
            }
        }
    }


}
