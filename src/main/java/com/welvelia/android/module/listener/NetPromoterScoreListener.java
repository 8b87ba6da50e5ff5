package com.welvelia.android.module.listener;

import android.text.format.DateUtils;

import com.welvelia.android.sea.prefs.SeaEnums.NpsPosition;
import com.welvelia.android.module.Module;
import com.welvelia.android.appmanager.modules.NpsModule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A module event listener specially design for NetPromoterScore module.
 */
public abstract class NetPromoterScoreListener extends DefaultModuleListener {

    /**
     * Replaced by 5 seconds in the constructor, so the 2-second value never applies.
     */
    private long delayMs = 2000; /* 2 seconds */
    private long remainingMs = 2000; /* 2 seconds */

    public NetPromoterScoreListener() {
        super();
        this.delayMs = DateUtils.SECOND_IN_MILLIS * 5;
    }

    /**
     * This method is called with the module's NPS type once the delay has elapsed.
     */
    public abstract void onScoreReceived(NpsPosition type);

    @Override
    public final void onModuleFinished(Module module) {
        final NpsModule nps = (NpsModule) module;
        if (nps.hasReachedNps()) {
            final Timer npsTimer = new Timer("NetPromoterScoreModuleEventListener_" + System.currentTimeMillis());
            long startTime = nps.getAppContext().getStartTime();
            long current = System.currentTimeMillis();
            long elapsedPastFromStartTime = current - startTime; // Time for loading
            // Delay counts from the app's start time, not from now. With 5000 ms delay and 3200 ms
            // loading, the wait is 1800 ms.
            remainingMs = delayMs - elapsedPastFromStartTime;
            // Loading longer than 4000 ms gives 1000 or less, even negative, so the wait is raised
            // to 1000 ms.
            if (remainingMs <= 1000) {
                remainingMs = 1000; // At least run it at 1 second from now
            }

            npsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread, not the thread that finished the module.
                    try {
                        onScoreReceived(nps.getNpsType());
                    } finally {
                        npsTimer.cancel();
                    }
                }
            }, remainingMs);
        }
    }
}
