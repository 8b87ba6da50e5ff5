/*
 * Keeps one Timer per activity in a shared map. startTimer replaces any existing timer and
 * schedules a task that, after 15 minutes, removes its own map entry and finishes the activity on
 * its UI thread. Clearing the timer before then cancels it and removes the entry, so the task
 * never runs. All map access is synchronized on the map.
 */
package com.welvelia.android.manager.session;

import android.app.Activity;
import android.app.Service;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Finishes an activity after 15 minutes unless its timer is cleared before
 */
public final class InactivityTimers {

    /**
     * Entries hold strong references to their keys until they are cleared or the task fires.
     */
    static final HashMap<Object, Timer> timers = new HashMap<Object, Timer>();

    /**
     * @param aActivity
     */
    public final static void clearActivityTimer(Activity aActivity) {
        cancelTimer(aActivity);
    }

    /**
     * Use an equivalent when Activity is not available
     *
     * @param aObject
     */
    public final static void clearTimer(Object aObject) {
        cancelTimer(aObject);
    }

    /**
     * Starts the 15 minutes wait after which the activity is finished
     **/
    public final static void startTimer(Activity aActivity) {
        // Does nothing for an activity that is already finishing, which leaves any earlier timer
        // in place.
        if (!aActivity.isFinishing()) {
            synchronized (timers) {
                // Cancel any previous timer
                cancelTimer(aActivity);
                final Timer timer = new Timer();
                timers.put(aActivity, timer);

                final Object target = aActivity;
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (timers) {
                            // A later startTimer may have replaced this entry, so the entry is
                            // removed only if it still holds this timer, and the newer timer stays
                            // registered.
                            if (timers.get(target) == timer) {
                                timers.remove(target);
                            }
                        }
                        // Cancelling ends the timer's thread after this one-shot task.
                        timer.cancel();

                        try {
                            if (target instanceof Activity) {
                                final Activity finishing = (Activity) target;
                                // Checked here and again on the UI thread, because the activity
                                // can start finishing between the two threads.
                                if (!finishing.isFinishing()) {
                                    finishing.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Be careful to avoid double
                                            // activity ends
                                            if (!finishing.isFinishing()) {
                                                finishing.finish();
                                            }
                                        }
                                    });

                                }
                            } else if (target instanceof Service) {
                                Service finishing = (Service) target;
                                finishing.stopSelf();
                            }
                        } catch (Throwable e) {
                            // Ignored
                        }
                    }
                };
                // 15 * MINUTE_IN_MILLIS is 900000 ms.
                timer.schedule(task, 15 * DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }

    /**
     * Does nothing when the object has no entry, and swallows any throwable. Calling it from
     * startTimer is fine because the map monitor is reentrant.
     */
    private static final void cancelTimer(Object aContext) {
        synchronized (timers) {
            try {
                Timer timer = timers.get(aContext);
                if (timer != null) {
                    timer.cancel();
                    timers.remove(aContext);
                }
            } catch (Throwable e) {
                // Ignored
            }
        }
    }
}
