package com.welvelia.android.appliscope.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingCounterTest {

    private final List<String> calls = new ArrayList<String>();

    private final LoadingCounter counter = new LoadingCounter(new LoadingCounter.LoadingCallback() {
        public void onLoadingStarted() {
            calls.add("started");
        }

        public void onLoadingFinished() {
            calls.add("finished");
        }
    });

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void finishesOnlyWhenLoadsAndPendingJobsAreAllDone() {
        counter.beginLoading();
        counter.beginLoading();
        idle(0);
        assertEquals(List.of("started"), calls);

        counter.endLoading();
        idle(200);
        assertEquals(List.of("started"), calls);

        counter.endLoading();
        idle(200);
        assertEquals(List.of("started", "finished"), calls);
    }

    @Test
    public void aLoadStartedWithinTheDelayWithdrawsTheFinish() {
        counter.beginPending();
        counter.endPending();
        idle(50);
        counter.beginLoading();
        idle(200);
        assertEquals(List.of("started", "started"), calls);
    }
}
