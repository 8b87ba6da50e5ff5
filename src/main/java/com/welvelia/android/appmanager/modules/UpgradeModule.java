package com.welvelia.android.appmanager.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import java.util.List;

import org.xml.sax.SAXException;

import com.welvelia.android.module.EventType;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleException;
import com.welvelia.android.module.ModuleName;
import com.welvelia.android.module.ModuleResult;
import com.welvelia.android.manager.session.ApplicationManagerPrefs;
import com.welvelia.android.http.AdException;
import com.welvelia.android.sea.initapp.service.data.MessageList;
import com.welvelia.android.sea.initapp.service.data.MessagesReceived;
import com.welvelia.android.sea.initapp.service.data.model.CompatibilityInfo;
import com.welvelia.android.sea.initapp.service.data.model.NpsCode;
import com.welvelia.android.sea.initapp.service.data.model.NpsLimit;
import com.welvelia.android.sea.initapp.service.data.model.ServerMessage;
import com.welvelia.android.sea.initapp.service.parser.ConfigParser;
import com.welvelia.android.sea.prefs.SeaEnums;
import com.welvelia.android.identity.PrefsHelper;

/**
 * Runs the InitApp service call, turns the returned compatibility status into events for the
 * application, and blocks until the user answers any dialog it triggered.
 */
public class UpgradeModule extends Module {
    
    /**
     * Protected internal representation of the parsed configuration flags.
     */
    protected static final class UpgradeState {

        public boolean initFailed = false;

        public String okMessage = null;
        
        /**
         * Each of these three flags tests the same status string for a different value, so at most
         * one of them is true after a response.
         */
        public boolean compatible = false;
        public String compatibleMessage = null;
        public boolean notCompatible = false;
        public String notCompatibleMessage = null;
        public boolean shouldWork = false;
        public String shouldWorkMessage = null;
        /**
         * True for MUST_UPGRADE and SHOULD_UPGRADE. mandatoryUpgrade tells the two apart.
         */
        public boolean upgradeRequired = false;
        
        public boolean mandatoryUpgrade = false;
        public String mandatoryUpgradeMessage = null;
        public String optionalUpgradeMessage = null;
        public String optionalUpgradeStoreUrl = null;
        
        /**
         * Used by openUpgradeUrl for both upgrade kinds. optionalUpgradeStoreUrl only feeds the
         * optional popup check.
         */
        public String upgradeUrl = null;
    }
    
    
    
    //
    // Action specific events
    //
    
    public static final EventType CONNECTIVITY_OK = new EventType("CONNECTIVITY_OK");
    /**
     * COMMUNICATION_OK and COMMUNICATION_KO carry isRefreshed() as their payload.
     */
    public static final EventType COMMUNICATION_OK = new EventType("COMMUNICATION_WITH_SERVER_COMPLETED_OK");
    public static final EventType COMMUNICATION_KO = new EventType("COMMUNICATION_WITH_SERVER_COMPLETED_KO");
    public static final EventType CONFIGURATION_RECEIVED = new EventType("CONFIGURATION_DATA_RECEIVED");
    public static final EventType MESSAGES_RECEIVED = new EventType("MESSAGES_RECEIVED");
    public static final EventType DEVICE_BLACK_LISTED = new EventType("DEVICE_IN_BLACK_LIST");
    public static final EventType DEVICE_GREY_LISTED = new EventType("DEVICE_IN_GREY_LIST");
    public static final EventType FIRST_TIME_LAUNCH = new EventType("WRITE_FIRST_TIME_LAUNCH");
    public static final EventType NEW_VERSION_MANDATORY = new EventType("NEW_VERSION_MANDATORY");
    public static final EventType NEW_VERSION_OPTIONAL = new EventType("NEW_VERSION_OPTIONAL");
    public static final EventType UPGRADE_CONTINUE = new EventType("UPGRADE_CONTINUE_EXECUTION");
    public static final EventType UPGRADE_STOP = new EventType("UPGRADE_STOP_EXECUTION");
    
    //
    // Dialog module names
    //
    
    // Start new version dialogs
    public static final ModuleName UPGRADE_MANDATORY_POSITIVE = new ModuleName("DIALOG_TYPE_UPGRADE_MANDATORY_POSITIVE");
    /**
     * onModuleEvent compares these names with ==, so answers must pass these exact instances.
     */
    public static final ModuleName UPGRADE_MANDATORY_NEGATIVE = new ModuleName("DIALOG_TYPE_UPGRADE_MANDATORY_NEGATIVE");
    public static final ModuleName UPGRADE_OPTIONAL_POSITIVE = new ModuleName("DIALOG_TYPE_UPGRADE_OPTIONAL_POSITIVE");
    public static final ModuleName UPGRADE_OPTIONAL_NEGATIVE = new ModuleName("DIALOG_TYPE_UPGRADE_OPTIONAL_NEGATIVE");
    // End new version dialogs

    // Start blacklisted dialog
    public static final ModuleName BLACK_LISTED_NEGATIVE = new ModuleName("DIALOG_TYPE_BLACK_LISTED_NEGATIVE");
    // End blacklisted dialog

    // Start greylisted dialog
    public static final ModuleName GREY_LISTED_USAGE_POSITIVE = new ModuleName("DIALOG_TYPE_GREY_LISTED_USAGE_POSITIVE");
    public static final ModuleName GREY_LISTED_USAGE_NEGATIVE = new ModuleName("DIALOG_TYPE_GREY_LISTED_USAGE_NEGATIVE");
    // End greylisted dialog
    
    // No network access dialog
    public static final ModuleName NO_NETWORK_EXIT = new ModuleName("DIALOG_TYPE_NO_NETWORK_AVAILABLE_EXIT");

    
    //
    // Instance fields
    //

    private boolean previousCallOk;
    /**
     * Once true, performAction ends with await(0L) until onModuleEvent delivers the dialog answer.
     */
    private boolean dialogShown;
    /**
     * Allocated afresh by initialize, so no flags carry over between runs.
     */
    private UpgradeState state3;
    /**
     * The only input to getResult: OK when set, ERROR otherwise.
     */
    private boolean communicationDone;
    private boolean notifiedBefore;
    /**
     * When true, the HTTP result is ignored and no compatibility events are sent, but
     * COMMUNICATION_OK is still dispatched and NPS limits are still read.
     */
    private boolean skipCheck;
    private boolean forceRefresh;
    
    
    
    /**
     * Handles the response of the init app service, processing the response message, if any has been received, and
     * dispatching the appropriate update actions, if a new version has been detected
     */
    private void handleInitResult() {

        // Reached with a compatible status, from the final else of performAction, and after the
        // user continues past the grey-list dialog.
        if (state3.upgradeRequired) {
            // An upgrade was detected. Dispatch the appropriate event according to its type.
            if (state3.mandatoryUpgrade) {
                // Mandatory upgrade
                if (getAppContext().getContext() instanceof Activity) {
                    // Tracking is only done when the context is an Activity.
                    getAppContext().getAnalytics().trackEvent("init_app_v2", "success",
                            UpgradeModule.NEW_VERSION_MANDATORY.toString());
                }
                
                // A mandatory upgrade always raises a dialog and makes performAction wait for the
                // answer.
                dispatchEvent(UpgradeModule.NEW_VERSION_MANDATORY, state3.mandatoryUpgradeMessage,
                        getAppContext().isRefreshed());
                dialogShown = true;
            } else {
                // Optional upgrade
                if (getAppContext().getContext() instanceof Activity) {
                    getAppContext().getAnalytics().trackEvent("init_app_v2", "success",
                            UpgradeModule.NEW_VERSION_OPTIONAL.toString());
                }
                
                
                // The optional popup is rate-limited per store URL. The count behind it is raised
                // by incrementOptionalPopup when the user declines. If it is not due, nothing is
                // dispatched and performAction does not wait.
                if (ApplicationManagerPrefs.isOptionalPopupDue(getAppContext().getContext(),
                        state3.optionalUpgradeStoreUrl)) {
                    
                    
                    dispatchEvent(UpgradeModule.NEW_VERSION_OPTIONAL, state3.optionalUpgradeMessage,
                            getAppContext().isRefreshed());
                    dialogShown = true;
                }
            }
        } else {

            // No upgrade detected, unblock the application if it has been blocked, and notify the waiters.
            PrefsHelper.putBoolean(getAppContext().getContext(),
                    "com.welvelia.android.applicationmanageris.application.blocked", false);
            
            if (getAppContext().getContext() instanceof Activity) {

                getAppContext().getAnalytics().trackEvent("init_app_v2", "success", null);
            }
            
            // Releases anything awaiting this module, since no dialog answer will come.
            notifyWaiters();
        }
    }
    
    /**
     * Handles a failure during the execution of the InitApp service, dispatching the appropriate event and marking
     * the failure as {@link #COMMUNICATION_KO}.
     */
    private void onInitFailure() {

        // Tracks only when the context is an Activity whose getApplication() is non-null.
        // instanceof is false for null.
        if (getAppContext().getContext() instanceof Activity
                && ((Activity) getAppContext().getContext()).getApplication() instanceof Application) {
            getAppContext().getAnalytics().trackEvent("init_app_v2", "failure",
                    UpgradeModule.COMMUNICATION_KO.toString());
        }

        // The communication with the InitApp service has failed because of an unknown error.
        // Dispatch the appropriate event
        dispatchEvent(UpgradeModule.COMMUNICATION_KO,
                getAppContext().isRefreshed());
        
        // A dialog answer is waited for only on a refreshed run whose previous call was not OK.
        // Every other combination continues without waiting.
        if ((!getAppContext().isRefreshed())
                || (getAppContext().isRefreshed() && previousCallOk)) {
            
            // Don't show any dialog box.
        } else {
            // Set showDialog to true to indicate that the result of the dialog should be waited
            dialogShown = true;
        }
    }

    
    /**
     * Opens the upgrade page and always ends the run with UPGRADE_STOP, whether or not the browser
     * could be started.
     */
    private void openUpgradeUrl() {

        // A null or unparsable URL, or no activity able to handle it, throws here and is ignored.
        try {

            // Try to create a URI from the upgrade URL.
            final Uri upgradeUri = Uri.parse(state3.upgradeUrl);

            // Create the appropriate intent to open the given URL in the device's web browser

            Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, upgradeUri);
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().getContext().startActivity(upgradeIntent);
        } catch (Exception ignored) {
        }

        notifyUpgradeStop();
    }


    private void notifyUpgradeStop() {
        // The cast passes a null data array rather than an array holding one null element.
        dispatchEvent(UpgradeModule.UPGRADE_STOP, (Object[]) null);
    }
    
    
    /*
     * ==============
     * EVENT HANDLING
     * ==============
     */

    @Override
    public final boolean checkPreconditions() throws ModuleException {
        return true;
    }
    
    
    @Override
    public final void initialize() {

        // Allocate and reset the module's internal state
        this.state3 = new UpgradeState();
    }

    /**
     * A failed call, a missing compatibility block or any thrown Throwable all end in
     * onInitFailure. Any path that raised a dialog ends by waiting for its answer.
     */
    @Override
    public final void performAction() {

        try {

            // Stays true unless the call or compatibility parsing fails. A null status throws on
            // equals and goes to the outer catch instead.
            boolean executionOk = true;

            // Make a call to the appropriate Init App service web service
            boolean httpOk = getAppContext().getStorage().requestInitApp(getAppContext().getTracker(),
                    notifiedBefore, skipCheck, forceRefresh);
            
            // With skipCheck set, httpOk is not consulted and executionOk stays true.
            if (!skipCheck) {

                if (!httpOk) {
                    this.state3.initFailed = true;
                    executionOk = false;
                } else {
                    // Dispatch an event to let the waiters know that we connected.
                    dispatchEvent(UpgradeModule.CONNECTIVITY_OK, (Object[]) null);
                    
                    // Retrieve the parsed configuration flags
                    
                    getAppContext().getStorage();
                    if (SeaEnums.InitStep.INIT_APP_V2 == SeaEnums.InitStep.INIT_APP_V2) {
                        
                        // We have received and parsed the response for a v2 InitApp service.
                        // Extract the response data from the service to our internal data model.
                        
                        final CompatibilityInfo compatibility =
                                getAppContext().getStorage().getConfig().compatibility;

                        // Make sure that we have compatibility info
                        if (compatibility != null) {

                            //
                            // Extract compatibility data
                            //
                            
                            if (compatibility.status.equals("OK")) {
                                this.state3.compatible = true;
                                this.state3.compatibleMessage = compatibility.message;
                            } else {
                                this.state3.compatible = false;
                            }

                            if (compatibility.status.equals("SHOULD_WORK")) {
                                this.state3.shouldWork = true;
                                this.state3.shouldWorkMessage = compatibility.message;
                            } else {
                                this.state3.shouldWork = false;
                            }

                            if (compatibility.status.equals("NOT_COMPATIBLE")) {
                                this.state3.notCompatible = true;
                                this.state3.notCompatibleMessage = compatibility.message;
                            } else {
                                this.state3.notCompatible = false;
                            }

                            // Upgrade statuses leave compatible, shouldWork and notCompatible all
                            // false, so they reach handleInitResult through the final else below.
                            if (compatibility.status.equals("MUST_UPGRADE")
                                    || compatibility.status.equals("SHOULD_UPGRADE")) {
                                this.state3.upgradeRequired = true;
                                this.state3.upgradeUrl = compatibility.upgradeUrl;

                                if (compatibility.status.equals("MUST_UPGRADE")) {
                                    this.state3.mandatoryUpgrade = true;
                                    this.state3.mandatoryUpgradeMessage = compatibility.message;
                                } else {
                                    this.state3.mandatoryUpgrade = false;
                                    this.state3.optionalUpgradeMessage = compatibility.message;
                                    // The store URL is kept only for optional upgrades, where it
                                    // keys the popup rate limit.
                                    this.state3.optionalUpgradeStoreUrl = compatibility.storeUrl;
                                }

                            } else {
                                this.state3.upgradeRequired = false;
                            }
                        } else {
                            // A response without compatibility info is handled as a communication
                            // failure.
                            executionOk = false;
                        }
                    } else {
                        this.state3.initFailed = true;
                        executionOk = false;
                    }
                }
            }
            
            if (executionOk) {

                // The initapp service has executed correctly
                // Continue with the processing of the returned results, dispatching the appropriate events.

                // Dispatch a generic communication with server OK event so that other modules can read other
                // information parsed from the response message.
                dispatchEvent(UpgradeModule.COMMUNICATION_OK, getAppContext().isRefreshed());

                if (!skipCheck) {
                
                    getAppContext().getStorage();
                    if (SeaEnums.InitStep.INIT_APP_V2 == SeaEnums.InitStep.INIT_APP_V2) {

                        // If there are, send the configuration data computed from the received server messages.
                        final List<ServerMessage> messages =
                                getAppContext().getStorage().getConfig().serverMessages;
                        // An empty message list dispatches nothing.
                        if (messages.size() > 0) {
                            dispatchEvent(UpgradeModule.CONFIGURATION_RECEIVED,
                                    new MessageList(messages));
                        }
                    }
    
    
                    // Order matters. Compatible wins, then black list. The grey list is only shown
                    // on refreshed runs, so on a first run SHOULD_WORK falls through to
                    // handleInitResult.
                    if (state3.compatible) {
                        // We have received information that the app is compatible.
    
                        getAppContext().requestPersist();
                        // Sent after requestPersist so listeners see the launch already
                        // recorded.
                        dispatchEvent(UpgradeModule.FIRST_TIME_LAUNCH);
                        handleInitResult();
    
                    } else if (state3.notCompatible) {
                        // We have received information that the app is not compatible.

                        if (getAppContext().getContext() instanceof Activity) {
                            getAppContext().getAnalytics().trackEvent("init_app_v2", "success",
                                    UpgradeModule.DEVICE_BLACK_LISTED.toString());
                        }
                        
    
                        // Notify the application
                        dispatchEvent(UpgradeModule.DEVICE_BLACK_LISTED, state3.notCompatibleMessage,
                                getAppContext().isRefreshed());
    
                        // Set the showDialog flag to true to indicate that the result of the dialog should be waited
                        // for.
                        
                        dialogShown = true;
                    } else if (getAppContext().isRefreshed() && state3.shouldWork) {
                        
                        if (getAppContext().getContext() instanceof Activity) {
                            getAppContext().getAnalytics().trackEvent("init_app_v2", "success",
                                    UpgradeModule.DEVICE_GREY_LISTED.toString());
                        }
                        
    
                        // Notify the application
                        dispatchEvent(UpgradeModule.DEVICE_GREY_LISTED, state3.shouldWorkMessage,
                                getAppContext().isRefreshed());
    
                        // Set the showDialog flag to true to indicate that the result of the dialog should be waited
                        // for.
                        
                        dialogShown = true;
                    } else {
                        // Check whether there's any need to show a popup to the user with the compatibility result
    
                        handleInitResult();
                    }
    
                    // Check for additional messages if the configuration URL has been received
                    if (getAppContext().getStorage().getConfig().messagesUrl != null) {
    
                        String messagesReceived = null;
                        String messagesUrl = getAppContext().getStorage().getConfig().messagesUrl;
                        
                        // If a valid url has been received, use it to download the messages, and notify the
                        // application.
                        if (messagesUrl != null && messagesUrl.startsWith("http")) {
    
                            // Download and XML errors are swallowed so optional messages cannot
                            // turn a good run into a failure. Any other exception still reaches
                            // the outer catch.
                            try {
    
                                // A null download dispatches nothing.
                                messagesReceived = getAppContext().getTracker().getText(messagesUrl, null);
    
                                if (messagesReceived != null) {
    
                                    ConfigParser parser = new ConfigParser();
                                    Xml.parse(messagesReceived, parser);
                                    // Parsed messages are stored on the response before the event,
                                    // so later readers of the response see them too.
                                    getAppContext().getStorage().getConfig().messages =
                                            parser.getResult().messages;
                                    dispatchEvent(UpgradeModule.MESSAGES_RECEIVED,
                                            new MessagesReceived(
                                                    getAppContext().getStorage().getConfig().messages));
                                }
    
                            } catch (AdException ignored) {
                                // swallow
                                
                            } catch (SAXException ignored) {
                                // swallow
                                
                            }
                        }
                    }
                }
                
                // Set the communication done flag. The result code will be OK if there were no errors during this step.
                this.communicationDone = true;
                
                // NPS launch limits
                final List<NpsLimit> npsLimits = getAppContext().getStorage().getConfig().npsLimits;
                // Without a limits list, saveNpsCounters is not called.
                if (npsLimits != null) {

                    int y = 0;
                    int x = 0;
                    
                    // The first non-zero NPS value goes to x and the next one found while y is
                    // still 0 goes to y. Further entries are ignored. Example: NPS 5, other 3, NPS
                    // 10, NPS 20 gives x=5 and y=10. A zero value leaves its slot open.
                    for (int i = 0; i < npsLimits.size(); i++) {

                        if (npsLimits.get(i).type == NpsCode.NPS) {

                            if (x == 0) {
                                x = npsLimits.get(i).value;
                            } else if (y == 0) {
                                y = npsLimits.get(i).value;
                            }
                        }
                    }

                    ApplicationManagerPrefs.saveNpsCounters(getAppContext().getContext(), x, y);
                }
                
            } else {
                // There has been an error during this stage.
                onInitFailure();
            }
            
        } catch (Throwable ignored) {

            onInitFailure();
        }

        if (dialogShown) {
            // Woken by notifyWaiters in onModuleEvent once the user answers.
            super.await(0L);
        }
    }

    /**
     * OK whenever the success path of performAction was reached, including runs with skipCheck
     * set.
     */
    public final ModuleResult getResult() {
        // Return either an ok or an ko result, by checking the communication done flag.
        return communicationDone ? new ModuleResult(ModuleResult.ResultCode.OK)
                : new ModuleResult(ModuleResult.ResultCode.ERROR);
    }

    /**
     * Branches that end the run return early and dispatch UPGRADE_STOP. Only the optional-decline
     * branch and unknown names reach notifyWaiters at the end.
     */
    @Override
    public final void onModuleEvent(final ModuleName dialogType, final Object... data) {
        final Context context = getAppContext().getContext();
        super.onModuleEvent(dialogType, data);

        if (dialogType == UpgradeModule.UPGRADE_MANDATORY_POSITIVE) {
            // The client chose to accept the mandatory upgrade.
            
            
            // Keep the application blocked. Open the upgrade url in the device's browser
            // and notify the waiters.
            PrefsHelper.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);
            // openUpgradeUrl dispatches UPGRADE_STOP itself.
            openUpgradeUrl();
            return;
        } else if (dialogType == UpgradeModule.UPGRADE_MANDATORY_NEGATIVE) {
            // The client refused to accept the mandatory upgrade.

            
            // Keep the application blocked. Notify the waiters that the execution has to be stopped
            PrefsHelper.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);
            notifyUpgradeStop();
            return;
        } else if (dialogType == UpgradeModule.UPGRADE_OPTIONAL_POSITIVE) {
            // The client chose to accept the optional upgrade.
            
            
            // Keep the application blocked. Open the upgrade url in the device's browser
            // and notify the waiters.
            PrefsHelper.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked",
                    true);
            openUpgradeUrl();
            return;
        } else if (dialogType == UpgradeModule.UPGRADE_OPTIONAL_NEGATIVE) {
            // The client refused to accept the optional upgrade.
            // Notify the waiters that the execution can continue
            
            
            
            // Unblock the application
            PrefsHelper.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", false);
            // Counts the refusal for the isOptionalPopupDue check on later runs.
            ApplicationManagerPrefs.incrementOptionalPopup(context);
            dispatchEvent(UpgradeModule.UPGRADE_CONTINUE, (Object[]) null);
        } else if (dialogType == UpgradeModule.BLACK_LISTED_NEGATIVE) {

            // The client has clicked on the "Exit" button in the black listed dialog.

            
            // Keep the application blocked
            PrefsHelper.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);

            notifyUpgradeStop();
            return;
        } else if (dialogType == UpgradeModule.GREY_LISTED_USAGE_POSITIVE) {

            // The client has clicked on the "Continue" button in the grey listed dialog.

            
            // Record the first launch and continue
            getAppContext().requestPersist();
            dispatchEvent(UpgradeModule.FIRST_TIME_LAUNCH);

            // May still raise an upgrade dialog, or notify waiters itself, so this branch returns
            // to avoid a second notification.
            handleInitResult();
            return;
        } else if (dialogType == UpgradeModule.GREY_LISTED_USAGE_NEGATIVE) {

            // The client has clicked on the "Exit" button in the grey listed dialog.

            
            // Reset the application status / version
            ApplicationManagerPrefs.resetSession(context, false);

            notifyUpgradeStop();
            return;
        } else if (dialogType == UpgradeModule.NO_NETWORK_EXIT) {

            // The client has clicked on the "Exit" button in the no network dialog.

            
            notifyUpgradeStop();
            return;
        }
        
        notifyWaiters();
    }

    protected UpgradeModule() {
        super(null, 0, null, null);
    }

    protected UpgradeModule(ModuleType type, int priority, String name, com.welvelia.android.module.ModuleEventListener listener) {
        super(type, priority, name, listener);
    }
}
