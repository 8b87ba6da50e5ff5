/*
 * Process-wide Observable whose EventHandler maps two message codes to notifyCleared and
 * notifyUpdated. Both copy the observer list under its lock, so iteration runs without holding the
 * lock.
 */
package com.welvelia.android.appliscope.cache.observer;

import android.database.Observable;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class CacheNotifier extends Observable {

    private static final String TAG = CacheNotifier.class.getSimpleName();

    private static CacheNotifier instance = null;

    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance. That thread must have a Looper.
     */
    private EventHandler handler = new EventHandler();


    private CacheNotifier() {
    }


    public static CacheNotifier getInstance() {

        if (instance == null) {
            instance = new CacheNotifier();
        }

        return instance;
    }


    protected final void notifyCleared() {

        List<?> observers;
        synchronized (mObservers) {
            observers = new ArrayList<Object>(mObservers);
        }

        for (Object observer : observers) {
        }
    }


    protected final void notifyUpdated() {

        List<?> observers;
        synchronized (mObservers) {
            observers = new ArrayList<Object>(mObservers);
        }

        for (Object observer : observers) {
        }
    }

    /**
     * Observers must be CacheObserver instances or the cast throws. Unregistering an observer that
     * is not registered is ignored instead of raising Observable's IllegalStateException.
     */
    @Override
    public final void unregisterObserver(Object observer) {

        try {
            super.unregisterObserver((CacheObserver)observer);
        } catch (IllegalStateException exc) {
        }
    }


    protected final class EventHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {

            // Messages with other codes are passed straight to the base handler.
            switch(msg.what) {

            case 16384:
                notifyCleared();
                break;

            case 16385:
                notifyUpdated();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }

    }
}
