package com.welvelia.android.appliscope.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A class for tracking running loads and pending jobs. A "start" message is posted
 * when the first load or pending job begins, and a "finish" message is posted
 * (with a 100 ms delay) once no load and no pending job remain.
 */
public class LoadingCounter
{
    // -------- PROPERTIES-------- //

    // Constants

    private static final String logTag = LoadingCounter.class.getSimpleName();

    /**
     * Delivers START and FINISH on the main looper, whatever thread changes the counts.
     */
    private CallbackHandler handler;

    private int loadingCount;

    private int pendingCount;

    private static final class CallbackHandler extends Handler {

        private static final int START = 1;

        private static final int FINISH = 2;

        LoadingCallback callback;

        public CallbackHandler(final LoadingCounter.LoadingCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public final void handleMessage(final Message message) {
            switch(message.what) {
                case START: {
                    final LoadingCallback target = callback;
                    target.onLoadingStarted();
                    break;
                }
                case FINISH: {
                    final LoadingCallback target = callback;
                    target.onLoadingFinished();
                    break;
                }
                default:
                    break;
            }
        }
    }


    // -------- CONSTRUCTION-------- //

    /**
     * Default constructor. This class is thread-safe.
     * @param callback An observer of count operations
     */
    public LoadingCounter(final LoadingCallback callback) {

        // The callback is mandatory
        if(callback==null) {
          // The constructor is the only place the callback is checked.
          throw new IllegalArgumentException("LoadingCounter: The callback may not be null.");
        }

        this.handler = new CallbackHandler(callback);

        // Set the initial count
        this.loadingCount = 0;
        // Both counts start at zero, so the first begin call of either kind posts START.
        this.pendingCount = 0;
    }

    // -------- PRIVATE METHODS -------- //

    /**
     * Check if there is no loading or pending operation, in that case,
     * send the "finish" message with a 100 ms delay
     */
    private synchronized void notifyIfIdle() {
        // Runs after every end call. An end call that finds both counts already at zero posts
        // another FINISH.
        if((pendingCount==0)&&(loadingCount==0)) {
            // The 100 ms delay leaves a window in which a new begin call removes this FINISH
            // before delivery.
            handler.sendEmptyMessageDelayed(CallbackHandler.FINISH, 100);
        }
    }

    // -------- PUBLIC METHODS-------- //

    /**
     * A load has been started
     */
    public final synchronized void beginLoading() {

        // Always incrementing the count
        loadingCount++;

        // Notify when the first load starts
        if((loadingCount==1)&&(pendingCount==0)) {

            // Remove a potential "finish" message from the queue (in case
            // of a sequence of operations with sub 100 ms gaps between)
            handler.removeMessages(CallbackHandler.FINISH);

            // Notify the start
            handler.sendEmptyMessage(CallbackHandler.START);
        }
    }

    /**
     * A load has finished or has been interrupted
     */
    public final synchronized void endLoading() {

        // Never go below zero
        if(loadingCount > 0) {
            // Clamped so an unmatched end call cannot push the count below zero.
            loadingCount--;
        }

        // Notify "Finished" if it was the last on going operation
        notifyIfIdle();
    }

    /**
     * A secondary job has been started
     */
    public final synchronized void beginPending() {

        // Always incrementing the count
        pendingCount++;

        // Notify when the first pending job starts
        if((pendingCount==1)&&(loadingCount==0)) {
            // Remove a potential "finish" message from the queue (in case
            // of a sequence of operations with sub 100 ms gaps between)
            handler.removeMessages(CallbackHandler.FINISH);

            // START fires only when no load and no pending job were running before this increment.
            handler.sendEmptyMessage(CallbackHandler.START);
        }
    }

    /**
     * The secondary job has been finished but a load may still
     * be in progress
     */
    public final synchronized void endPending() {

        // Never go below zero
        if(pendingCount > 0) {
            pendingCount--;
        }

        // Notify "Finish" if it was the last on going operation
        notifyIfIdle();
    }

    // -------- CALLBACK -------- //

    /**
     * The callback bound to the counter; its messages are handled on the main looper.
     */
    public static interface LoadingCallback {

        void onLoadingStarted();

        void onLoadingFinished();
    }
}
