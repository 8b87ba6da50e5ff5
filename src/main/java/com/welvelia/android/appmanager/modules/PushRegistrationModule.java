package com.welvelia.android.appmanager.modules;

import com.welvelia.android.alert.IpRegistry;
import com.welvelia.android.alert.ValueResolver;
import com.welvelia.android.push.GcmRegistrationManager;
import com.welvelia.android.push.RegistrationInfo;
import com.welvelia.android.module.EventType;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleEventListener;
import com.welvelia.android.module.ModuleException;
import com.welvelia.android.module.ModuleName;
import com.welvelia.android.compat.CompatFlags;
import com.welvelia.android.identity.PrefsHelper;

import java.util.Locale;

/**
 * This module initiates a device registration for IP Push Services on the device.
 */
public final class PushRegistrationModule extends Module {

    // Event dispatched when the IP push registration fails.
    public static final EventType IP_PUSH_FAILED = new EventType("IP_PUSH_REGISTRATION_FAILED");

    // Module names for dialogs result notification
    public static final ModuleName IP_PUSH_FAILED_CONTINUE
            = new ModuleName("IP_PUSH_REGISTRATION_FAILED_BUT_DON_T_CARE_AND_CONTINUE");
    /**
     * Compared with == in onModuleEvent. REGISTRATION_FAILURE carries the error id string as its
     * first data item.
     */
    public static final ModuleName REGISTRATION_COMPLETION = new ModuleName("REGISTRATION_COMPLETION");
    public static final ModuleName REGISTRATION_FAILURE = new ModuleName("REGISTRATION_FAILURE");
    public static final ModuleName UNREGISTRATION_SUCCESS = new ModuleName("UNREGISTRATION_SUCESS");
    
    public enum PushError {

        ACCOUNT_MISSING,
        AUTHENTICATION_FAILED,
        SERVICE_NOT_AVAILABLE,
        PHONE_REGISTRATION_ERROR,
        SERVICE_NOT_AVAILABLE_ON_DEVICE;

        /**
         * Matching ignores case, e.g. "account_missing" gives ACCOUNT_MISSING. Null or unknown
         * names give SERVICE_NOT_AVAILABLE, so the result is never null.
         */
        public static PushError fromName(final String name) {

            if (name != null) {
                final String searched = name.toUpperCase(Locale.ROOT);

                for (final PushError e : PushError.values()) {
                    if (e.name().equals(searched)) {
                        return e;
                    }
                }
            }
            
            return SERVICE_NOT_AVAILABLE;
        }
    }

    private String senderId;
    /**
     * Set false before registering. Only REGISTRATION_COMPLETION can make it true, copying
     * GcmRegistrationManager.registered. False after the wait counts as failure.
     */
    private boolean registrationPending;
    /**
     * Cleared by any module event. Still true after the wait means no callback arrived, which is
     * reported as a timeout.
     */
    private boolean timeoutEnabled;
    /**
     * Overwritten by the failure event if one arrives. Otherwise the default SERVICE_NOT_AVAILABLE
     * is reported.
     */
    private PushError lastError;
    
    
    /**
     * Forwards registration callbacks through dispatchEvent so they arrive in onModuleEvent, and
     * supplies credentials from the InitApp client.
     */
    private final class PushCallbacks implements RegistrationInfo {
        
        @Override
        public final void onRegistered() {
            getAppContext().dispatchEvent(PushRegistrationModule.REGISTRATION_COMPLETION);
        }

        @Override
        public final void onError(final String errorId) {
            getAppContext().dispatchEvent(PushRegistrationModule.REGISTRATION_FAILURE, errorId);
        }

        @Override
        public final void onUnregistered() {
            getAppContext().dispatchEvent(PushRegistrationModule.UNREGISTRATION_SUCCESS);
        }

        @Override
        public final String getClientId() {
            return getAppContext().getStorage().getAppId();
        }

        @Override
        public final String getUserId() {
            return getAppContext().getStorage().getCipherKey();
        }

        @Override
        public final String getClientSecret() {
            return getAppContext().getStorage().getAppVersion();
        }
    }


    @Override
    public final boolean checkPreconditions() throws ModuleException {
        return true;
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void performAction() {

        if (!CompatFlags.deviceCompatible) {
            // The device can't register to push.

            getAppContext().getAnalytics().trackEvent("app_mgr", "ip_push_error", "incompatible_device");
            
            // Dispatch the appropriate event and stop executing.
            dispatchEvent(PushRegistrationModule.IP_PUSH_FAILED, PushError.SERVICE_NOT_AVAILABLE_ON_DEVICE);
            // Waits for the answer to the failure dialog, e.g. IP_PUSH_FAILED_CONTINUE.
            await(0L);
        } else {
            // Check if the device is already registered for push
            final String s = PrefsHelper.getString(getAppContext().getContext(), "ip.reg", null);

            // A stored "GCM:" value means the device is already registered. In that case nothing
            // is dispatched and the module does not wait.
            final boolean alreadyRegistered = s != null && s.startsWith("GCM:");

            if (s == null || !alreadyRegistered) {

                // Register the device for IP push using GCM
                this.registrationPending = false;
                this.timeoutEnabled = true;
                
                boolean ok = GcmRegistrationManager.registerDevice(
                        getAppContext().getContext(), new PushCallbacks(), this.senderId);

                if (ok) {
                    // Waits with a 6000 timeout for one of the callbacks to post an event.
                    await(6000L);

                    if (!this.registrationPending) {

                        // If a failure event arrived, lastError already holds its mapped error and
                        // is kept.
                        if (this.timeoutEnabled) {
                            this.lastError = PushError.SERVICE_NOT_AVAILABLE;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "ip_push_error", "timeout");
                        }
                        
                        dispatchEvent(PushRegistrationModule.IP_PUSH_FAILED, this.lastError);
                        await(0L);
                    }
                } else {

                    // The label is "backoff" followed by the current back-off value.
                    getAppContext().getAnalytics().trackEvent("app_mgr", "ip_push_error",
                            "backoff" + IpRegistry.getRegistrationBackOff(getAppContext().getContext()));
                    
                    dispatchEvent(PushRegistrationModule.IP_PUSH_FAILED, PushError.SERVICE_NOT_AVAILABLE);
                    await(0L);
                }
            }
        }
    }

    @Override
    public final void onModuleEvent(final ModuleName previous, final Object... inputData) {
        
        super.onModuleEvent(previous, inputData);

        // An event received means either a successful or a failed registration, or a successful unregistration
        // regardless of the event type, disable the timeout
        this.timeoutEnabled = false;

        if (previous == REGISTRATION_COMPLETION) {
            // Keep the registration state reported by the registration manager
            this.registrationPending = GcmRegistrationManager.registered;
        } else if (previous == IP_PUSH_FAILED_CONTINUE || previous == UNREGISTRATION_SUCCESS) {
            // A successful unregistration or a failed registration have the app continue execution.
        } else if (previous == REGISTRATION_FAILURE) {
            // Check for the error type

            if (inputData != null && inputData[0] != null) {
                // Unknown ids map to SERVICE_NOT_AVAILABLE via fromName.
                this.lastError = PushError.fromName((String) inputData[0]);
                getAppContext().getAnalytics().trackEvent("app_mgr", "ip_push_error",
                        lastError != null ? lastError.name() : null);
            } else {
                // No error id is tracked under the SecurityException class name.
                getAppContext().getAnalytics().trackEvent("app_mgr", "ip_push_error",
                        SecurityException.class.getSimpleName());
                this.lastError = PushError.SERVICE_NOT_AVAILABLE;
            }
            
            this.registrationPending = false;
        } else {
            // Any other event is handled as a timeout
            this.lastError = PushError.SERVICE_NOT_AVAILABLE;
            getAppContext().getAnalytics().trackEvent("app_mgr", "ip_push_error", "timeout");
            this.registrationPending = false;
        }

        // Wakes performAction from either of its waits.
        notifyWaiters();
    }

    /**
     * Constructs a new instance of this module.
     * 
     * @param name The module name.
     * @param listener The object that will be notified when this module has completed its execution.
     */
    public PushRegistrationModule(final String name, final ModuleEventListener listener) {
        super(ModuleType.APP_MANAGER_ALERT_MODULE, 1, name, listener);
        
        this.senderId = ValueResolver.resolve("PMA");
        // Defaults until performAction resets registrationPending and timeoutEnabled before
        // registering.
        this.registrationPending = true;
        this.timeoutEnabled = true;
        this.lastError = PushError.SERVICE_NOT_AVAILABLE;
    }
}
