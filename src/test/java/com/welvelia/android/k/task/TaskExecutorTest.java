package com.welvelia.android.k.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvelia.android.appliscope.cache.CatalogListener;
import com.welvelia.android.appliscope.task.NetworkTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskExecutorTest {

    private final TaskExecutor executor = new TaskExecutor();
    private final List<String> events = new ArrayList<String>();

    private final CatalogListener listener = new CatalogListener() {
        public void onEvent(Object... args) {
            events.add("failure " + args[0]);
        }

        public void onEvent(Object result, Object... args) {
            events.add("success " + result + " " + args[0]);
        }
    };

    @After
    public void stop() {
        executor.stopThreads();
    }

    /** A NetworkTask whose work returns the given outcome, or throws when it is null. */
    private NetworkTask task(final Boolean outcome, final Object arg) {
        return new NetworkTask(listener, arg) {
            public boolean execute() throws Exception {
                if (outcome == null) {
                    throw new IllegalStateException("broken");
                }
                result = "R";
                return outcome;
            }
        };
    }

    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachOutcomeReachesItsOwnListenerCallOnce() throws Exception {
        executor.startThreads();
        executor.execute(task(true, "a"), 1);
        awaitEvents(1);
        executor.execute(task(false, "b"), 1);
        awaitEvents(2);
        executor.execute(task(null, "c"), 1);
        awaitEvents(3);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success R a", "failure b", "failure c"), events);
    }

    @Test
    public void cancellingTheGroupReleasesTheRunningTaskAndTellsNoListener() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        final NetworkTask blocked = new NetworkTask(listener, "d") {
            public boolean execute() throws Exception {
                resources.input = new ByteArrayInputStream(new byte[0]) {
                    public void close() {
                        closed.countDown();
                    }
                };
                running.countDown();
                // Like a blocking read, this ignores interrupts and ends when the stream is closed.
                while (closed.getCount() > 0) {
                    Thread.yield();
                }
                return true;
            }
        };
        executor.startThreads();
        executor.executeGrouped(blocked, 7, 1);
        assertTrue(running.await(2, TimeUnit.SECONDS));

        executor.cancelGroup(7);

        assertTrue(closed.await(2, TimeUnit.SECONDS));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }

    @Test
    public void jobRunsWithItsParameters() throws Exception {
        final List<String> seen = new ArrayList<String>();
        executor.startThreads();
        executor.executeJob(new AbstractJob<String, Integer>("job") {
            public void execute(String... params) {
                seen.add(params[0] + params[1]);
            }

            public void onComplete() {
                seen.add("done");
            }
        }, 1, "x", "y");
        for (int i = 0; i < 200 && seen.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("xy", "done"), seen);
    }
}
