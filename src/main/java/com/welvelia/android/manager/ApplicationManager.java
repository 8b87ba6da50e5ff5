/*
 * Drives application start-up as a Thread. The constructor takes modules from a ModuleProvider,
 * and run() executes them in list order, reports weighted progress to a ModuleListener, and can
 * pause after each module until releaseWait() is called. Modules reach shared services back
 * through the manager: tracker, analytics, storage and context. They post events with
 * dispatchEvent, which delivers each event later on a one-shot timer thread. At the end of run()
 * an exit status is recorded, the session state is written to the prefs if requestPersist() was
 * called, and the listener gets onDone().
 */
package com.welvelia.android.manager;

import android.content.Context;

import com.welvelia.android.http.HttpClient;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.Module.ModuleType;
import com.welvelia.android.module.ModuleException;
import com.welvelia.android.module.ModuleListener;
import com.welvelia.android.module.ModuleName;
import com.welvelia.android.module.ModuleProvider;
import com.welvelia.android.appmanager.modules.ModuleState;
import com.welvelia.android.i.initapp.InitAppRequest;
import com.welvelia.android.analytics.tracking.BaseTracker;
import com.welvelia.android.analytics.tracking.SessionTracker;
import com.welvelia.android.identity.PrefsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the initialization modules of the application one after another
 * on a background thread
 */
public final class ApplicationManager extends Thread {

    /**
     * Value given to the waiting flag by {@link #enableWait()}
     */
    private static boolean waitByDefault = true;

    /**
     * Modules in run order, unique by equals. run() holds this list's monitor for the whole pass,
     * and destroy() sets the field to null.
     */
    private List<Module> modules;

    /**
     * Set by setSession and read by isFirstLaunch. When persistOnExit is set, the end of run()
     * dereferences it, so it must be non-null by then.
     */
    private ModuleState session = null;

    /**
     * Built once from the provider's package name, manager key and version.
     */
    private final InitAppRequest storage;

    /**
     * Saves the session state in the prefs at the end of run()
     */
    private boolean persistOnExit = false;
    private boolean ready = false;

    private boolean busy = false;

    /**
     * Timestamp of the start of run()
     */
    private long startTime = -1;

    /**
     * Set by destroy(). After that, getModule throws and dispatchEvent schedules nothing.
     */
    private boolean destroyed = false;

    private boolean wifiDisconnected = false;

    private final Context context;

    /**
     * run() reads this under lock after each module. One releaseWait clears it, so later modules
     * run without pausing until enableWait is called again.
     */
    private boolean waiting = false;

    private Object lock = new Object();

    private final HttpClient tracker;

    private final BaseTracker analytics;

    private final ModuleProvider config;

    /**
     * Module to skip to while skipping is set
     */
    private Class<? extends Module> initialModule;

    /**
     * While true, run() passes over modules until it reaches one of the initialModule class. It
     * then clears the flag and runs that module and every later one.
     */
    private boolean skipping = false;

    /**
     * May be null; every callback in this class checks for that.
     */
    private final ModuleListener listener;

    public ApplicationManager(Context aContext, ModuleProvider aModuleProvider, HttpClient aTracker, BaseTracker aAnalytics, ModuleListener aListener) {
        setName("ApplicationManager_" + System.currentTimeMillis());
        context = aContext;
        storage = new InitAppRequest(context, aModuleProvider.getApplicationPackageName(), aModuleProvider.getAppManagerKey(), aModuleProvider.getApplicationVersion());
        config = aModuleProvider;

        // A null tracker or analytics argument is replaced by a default built on the context.
        if (aTracker == null) {
            tracker = new HttpClient(context);
        } else {
            tracker = aTracker;
        }

        if (aAnalytics == null) {
            analytics = new SessionTracker(context);
        } else {
            analytics = aAnalytics;
        }

        modules = new ArrayList<Module>(1);

        // Every module returned by the provider gets setAppContext, even one equal to a module
        // already listed, but only the first of equal modules is added, so the provider's order
        // sets the run order.
        List<Module> modulesToAdd = aModuleProvider.createModules(this);
        if (modulesToAdd != null) {
            for (Module m : modulesToAdd) {
                m.setAppContext(this);
                synchronized (modules) {
                    if (!modules.contains(m)) {
                        modules.add(m);
                    }
                }
            }
        }

        listener = aListener;
    }

    /**
     * Reports the progress as a percentage to the listener
     */
    private void reportProgress(int aPercent, int aTotal, ModuleType aType, String aName) {
        // The percentage is computed in integer arithmetic before rounding, so it truncates. For
        // example, init 3 of total 7 gives 300 / 7 = 42.
        float progress = Math.round((aPercent * 100) / aTotal);
        if (listener != null) {
            // The percentage is passed to the listener's onFailure callback together with the
            // module type and name.
            listener.onFailure((int) progress, aType, aName);
        }
    }

    /**
     * @param aClass
     * @return the registered module of that class
     */
    public final Module getModule(Class<? extends Module> aClass) throws NoClassDefFoundError, ModuleException {
        // Checked first, so a call after destroy() throws ModuleException instead of touching the
        // null list.
        if (destroyed) {
            throw new ModuleException("ApplicationManager isDestroyed=" + destroyed);
        }

        // Get handle to module
        Module result = null;
        for (Module m : modules) {
            // Matches on canonical class name, so only the exact class matches, not a subclass,
            // and the first match wins.
            if (m.getClass().getCanonicalName().equals(aClass.getCanonicalName())) {
                result = m;
                break;
            }
        }

        if (result == null) {
            // A missing module is signalled with an Error, which a catch of Exception does not
            // intercept.
            throw new NoClassDefFoundError("No module named : " + aClass.getCanonicalName());
        } else {
            return result;
        }
    }

    public final void setSession(ModuleState aSession) {
        session = aSession;
    }

    public final void destroy() {
        modules.clear();
        modules = null;
        destroyed = true;
    }

    /**
     * Delivers the event to the first module declaring it as a public field
     */
    public final void dispatchEvent(final ModuleName aEventName, final Object... aEventArgs) {
        if (!destroyed) {
            // Each event gets its own timer, so dispatchEvent returns at once and delivery happens
            // on that timer's thread.
            final Timer timer = new Timer("OuterModuleEvent_" + aEventName.getValue());
            TimerTask task = new TimerTask() {

                @Override
                public final void run() {
                    // Cancelling from inside the one-shot task lets the timer thread end after
                    // this run.
                    timer.cancel();
                    // Read once into a local, because destroy() may have nulled the field since
                    // scheduling.
                    List<Module> current = modules;
                    if (current == null) {
                        return;
                    }
                    for (Module m : current) {
                        // getFields() covers public fields, inherited ones included. The event
                        // goes only to the first module that declares a ModuleName field equal to
                        // it, then the task returns.
                        for (Field f : m.getClass().getFields()) {
                            if (f.getType() == ModuleName.class) {
                                try {
                                    if (f.get(null).equals(aEventName)) {
                                        m.onModuleEvent(aEventName, aEventArgs);
                                        return;
                                    }
                                } catch (IllegalArgumentException e) {
                                } catch (IllegalAccessException e) {
                                }
                            }
                        }
                    }
                }
            };
            // Delivery is delayed by 5 ms.
            timer.schedule(task, 5);
        }
    }

    /**
     * Stores the busy flag and notifies the listener
     */
    public final void setBusy(boolean aToggle) {
        // The listener is notified on every call, even when the value does not change.
        busy = aToggle;
        if (listener != null) {
            listener.onToggle(busy);
        }
    }

    /**
     * Makes run() wait after each module until {@link #releaseWait()} is called
     */
    public final void enableWait() {
        waiting = waitByDefault;
    }

    public final void releaseWait() {
        synchronized (lock) {
            waiting = false;
            // Wakes run() if it is blocked after a module. If releaseWait comes before run()
            // checks the flag, no wait happens.
            lock.notifyAll();
        }
    }

    public final long getStartTime() {
        return startTime;
    }

    public final HttpClient getTracker() {
        return tracker;
    }

    public final InitAppRequest getStorage() {
        return storage;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    public final BaseTracker getAnalytics() {
        return analytics;
    }

    public final Context getContext() {
        return context;
    }

    public final void requestPersist() {
        persistOnExit = true;
    }

    /**
     * @return true on a first launch, or after a SIM change, until the session is persisted
     */
    public final boolean isFirstLaunch() {
        return session != null && session.isVisible;
    }

    /**
     * @return true when this run redoes the modules from initialModule, after an earlier run
     */
    public final boolean isRefreshed() {
        return initialModule != null;
    }

    /**
     * Records that the network check turned Wi-Fi off, so that it is turned back on at the end.
     */
    public final void onWifiDisconnected() {
        wifiDisconnected = true;
    }

    public final boolean isWifiDisconnected() {
        return wifiDisconnected;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void markReady() {
        ready = true;
    }

    public final boolean isReady() {
        return ready;
    }

    @Override
    public final void run() {
        // Recorded before any module runs; getStartTime returns -1 until then.
        startTime = System.currentTimeMillis();

        synchronized (modules) {
            // The modules are run from an array copy of the list, taken while its monitor is held.
            Module[] allm = modules.toArray(new Module[0]);
            // The base of 2 leaves room for the initial and final checks. For example, priorities
            // 2 and 3 give total 7, and the progress reports go 0, 42 (init 3), 85 (init 6), then
            // 100.
            int total = 2;
            for (Module m : allm) {
                total += m.getPriority();
            }
            int init = 1;
            reportProgress(0, total, ModuleType.APP_MANAGER_INITIAL_CHECK_MODULE, "Initialisation ...");

            for (Module m : allm) {
                // Skip modules until the initial module is reached
                boolean isInclusive = true;
                if (skipping) {
                    if (!m.getClass().getCanonicalName().equals(initialModule.getCanonicalName())) {
                        isInclusive = false;
                    } else {
                        skipping = false;
                    }
                }
                if (isInclusive) {
                    // Adds the current module priority with the counter
                    init += m.getPriority();
                    // Progress is reported before execute(), so the percentage includes the module
                    // about to run.
                    reportProgress(init, total, m.getModuleType(), m.getName());
                    // Invoke module execution flow
                    m.execute();
                    // Wait until releaseWait() is called
                    synchronized (lock) {
                        // When waiting is false, the loop goes straight to the next module. An
                        // interrupt ends the wait early and the loop also continues.
                        if (waiting) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                        }
                    }
                }
            }
            // The final report uses total over total, so it is always 100.
            reportProgress(total, total, ModuleType.APP_MANAGER_FINAL_CHECK_MODULE, "...");
        }

        boolean b = skipping;

        // Record the exit status
        analytics.recordElement("app_mgr", "app_mgr_exit_status", "END_OK");

        // Persist the session state
        if (persistOnExit) {
            Context c = getContext();
            ModuleState ses = session;

            // The launched flag is written only when the state is pending, while the label is
            // always written. These keys equal ApplicationManagerPrefs.LAUNCHED and SIM_ID, so the
            // next loadSessionState compares the stored label with the current SIM.
            if (ses.isPending) {
                PrefsHelper.putBoolean(c, "com.welvelia.android.applicationmanagerhas.been.launched", ses.isEnabled);
            }
            PrefsHelper.putString(c, "com.welvelia.android.applicationmanagersim.card.id", ses.label);
        }

        if (listener != null) {
            // onDone comes after the exit record and any persistence.
            listener.onDone();
        }
    }

    @Override
    public final String toString() {
        String out = "";
        return out;
    }
}
