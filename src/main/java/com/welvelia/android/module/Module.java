package com.welvelia.android.module;

import com.welvelia.android.manager.ApplicationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one start-up step through execute(). Subclasses supply the checks, set-up and action, and
 * report progress through the listener, which may be null.
 */
public abstract class Module {

    private ApplicationManager appContext;
    private ModuleState state = ModuleState.WAITING;
    /**
     * Placeholder only; the constructor always replaces it with the given type.
     */
    private ModuleType moduleType = ModuleType.APP_MANAGER_INITIAL_CHECK_MODULE;
    protected final ModuleEventListener listener;
    /**
     * Private monitor for await and notifyWaiters, so no outside code can block or wake on it.
     */
    private Object lock = new Object();
    private int priority;
    private String name;

    protected Module(ModuleType moduleType, int priority, String name, ModuleEventListener listener) {
        this.moduleType = moduleType;
        this.priority = priority;
        this.name = name;
        this.listener = listener;
    }

    /**
     * @return the priority of this module.
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * Pauses the execution.
     *
     * @param timeout in ms, or 0 for wait indefinitely
     */
    protected final void await(long timeout) {
        synchronized (lock) {
            try {
                // A notify sent before this wait starts is not remembered. An interrupt ends the
                // wait early and does not restore the interrupted status.
                if (timeout == 0) {
                    lock.wait();
                } else {
                    lock.wait(timeout);
                }
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public void setAppContext(ApplicationManager appContext) {
        this.appContext = appContext;
    }

    /**
     * Dispatches the event to the listener on a timer thread, 50 ms later.
     *
     * @param event an event type registered by the module.
     * @param data any data related to the event.
     */
    protected final void dispatchEvent(EventType event, Object... data) {
        final long time = System.currentTimeMillis();
        final Timer timer = new Timer("InnerModuleEvent_" + event.getValue() + "_" + time);
        TimerTask timerTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    if (listener != null) {
                        listener.onEvent(event, data);
                    }
                } finally {
                    timer.cancel();
                }
            }
        };

        // Each call starts its own Timer, so onEvent runs off the caller's thread and two events
        // sent together may arrive in either order.
        timer.schedule(timerTask, 50);
    }

    public void onModuleEvent(ModuleName moduleName, Object... data) {

    }

    /**
     * Evaluates the preconditions that must be satisfied during the precondition state of the module. If any
     * ModuleException is thrown then the module moves to the error state. If this method returns false, the
     * listener's onStop method is called and the module remains in the precondition state unless the execute method
     * is called again. If this method returns true, the module will move to the initialization state.
     *
     * @return true if all preconditions are met for performing the action
     * @throws ModuleException
     */
    public abstract boolean checkPreconditions() throws ModuleException;

    /**
     * This method may be used to perform any tasks that must be done before the action is performed.
     */
    public abstract void initialize();

    /**
     * This method must be overridden to perform the task associated with the current module.
     */
    public abstract void performAction();

    /**
     * @return the name of this module.
     */
    public final String getName() {
        return name;
    }

    public final ModuleType getModuleType() {
        return moduleType;
    }

    public final ApplicationManager getAppContext() {
        return appContext;
    }

    @Override
    public String toString() {
        String ret = "";
        return ret;
    }

    /**
     * Module phases (state machine) <br />
     * 1) Precondition state <br />
     * 2) Initialize state <br />
     * 3) Action state <br />
     * 4) Completed state if the action finished successfully <br />
     * 5) Error state if an exception is raised
     *
     */
    public static enum ModuleState {
        WAITING, PRECONDITION_STATE, INIT_STATE, ACTION_STATE, COMPLETED_STATE, ERROR_STATE
    }

    /**
     * Module types.
     */
    public static enum ModuleType {
        APP_MANAGER_INITIAL_CHECK_MODULE,
        APP_MANAGER_NETWORK_MODULE,
        APP_MANAGER_TIME_AND_SETTINGS_MODULE,
        APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE,
        APP_MANAGER_WIFI_MODULE,
        APPLICATION_MODULE,
        APP_MANAGER_ALERT_MODULE,
        APP_MANAGER_FINAL_CHECK_MODULE
    }

    /**
     * Execute the current module. The preconditions must be met in order for the action to be performed.
     */
    public final void execute() {
        // onStart fires only after initialize returns. When preconditions are false, onStop is
        // called instead, and initialize and performAction never run.
        try {
            state = ModuleState.PRECONDITION_STATE;
            if (checkPreconditions()) {
                state = ModuleState.INIT_STATE;
                initialize();

                state = ModuleState.ACTION_STATE;
                if (listener != null) {
                    listener.onStart();
                }
                performAction();
                state = ModuleState.COMPLETED_STATE;
            } else {
                if (listener != null) {
                    listener.onStop();
                }
            }
        } catch (RuntimeException | ModuleException e) {
            // RuntimeException and ModuleException are swallowed here; an Error propagates and
            // skips onModuleFinished.
            state = ModuleState.ERROR_STATE;
        }
        // Reached on success, on unmet preconditions and after a caught exception, so the listener
        // hears the end of every run not stopped by an Error.
        if (listener != null) {
            listener.onModuleFinished(this);
        }
    }

    /**
     * Wakes up the threads waiting in {@link #await(long)}.
     */
    protected final void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

}
