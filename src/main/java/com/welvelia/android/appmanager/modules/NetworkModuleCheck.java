/*
 * Works out, through a chain of device checks, whether the app can use the network and on which
 * link, and reports each blocking case to the listener as a module event. performAction starts
 * advance, a state machine keyed on the state field. In each step advance reads an Outcome,
 * records the result in a TriState field and picks the next State. It then either calls a check
 * method, which calls advance again with YES or NO, or sets a new outcome and loops. The
 * constructor fixes the launch policy and which optional tests run. After each dispatched event
 * advance calls await(0), and onModuleEvent records the user's reply and calls notifyWaiters.
 */
package com.welvelia.android.appmanager.modules;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.welvelia.android.module.EventType;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleEventListener;
import com.welvelia.android.module.ModuleException;
import com.welvelia.android.module.ModuleName;
import com.welvelia.android.net.http.HttpHelper;
import com.welvelia.android.manager.session.ApplicationManagerPrefs;
import com.welvelia.android.compat.hardware.TelephonyChecker;
import com.welvelia.android.tools.net.ConnectivityException;
import com.welvelia.android.tools.net.ConnectivityHelper;
import com.welvelia.android.tools.net.DeviceInfo;
import com.welvelia.android.tools.net.WifiHelper;
import com.welvelia.android.identity.PrefsHelper;

/**
 * initialization du module reseau, info concernant les donnees
 */
public final class NetworkModuleCheck extends Module {

    /**
     * Each event is one shared instance created here and passed to dispatchEvent in an END branch
     * of advance. After needSwitchTo3g and wifiCheckProbesKo, advance reads the user's reply once
     * the wait ends.
     */
    public static final EventType checkProbesKo = new EventType("CHECK_PROBES_KO"); // connecte a un autre reseau, probes KO
    public static final EventType mobileCheckProbesKo = new EventType("MOBILE_CHECK_PROBES_KO"); // connecté 3G, accès OK, mais probes KO
    public static final EventType wifiCheckProbesKo = new EventType("WIFI_CHECK_PROBES_KO"); // connecte au Wifi
    public static final EventType telephonyNotSupported = new EventType("TELEPHONY_NOT_SUPPORTED"); // pas de module telephonique
    public static final EventType planeMode = new EventType("PLANE_MODE"); // l'utilisateur est en plane mode
    public static final EventType partnerSim = new EventType("SRR_SIM"); // carte SIM d'un operateur partenaire
    public static final EventType notHomeOperatorSim = new EventType("NOT_SFR_SIM"); // autre carte SIM
    public static final EventType notUnderGsmCoverage = new EventType("IS_NOT_UNDER_GSM_COVERAGE"); // non-couvert en GSM
    public static final EventType needSwitchTo3g = new EventType("NEED_TO_SWITCH_TO_3G"); // connecte au Wifi, propose la 3G
    public static final EventType cantSwitchTo3g = new EventType("CAN_T_SWITCH_TO_3G"); // ne peut pas basculer en 3G
    public static final EventType noNetworkPlaneMode = new EventType("NO_NETWORK_PLANE_MODE"); // pas d'acces, en planemode
    public static final EventType noNetwork = new EventType("NO_NETWORK"); // pas d'acces, peut etre connecte a d'autre chose
    public static final EventType roamingAndDataDisabled = new EventType("IS_ON_ROAMING_AND_DATA_DISABLED"); // roaming sans data
    public static final EventType badApn = new EventType("BAD_APN"); // bad APN
    public static final EventType mobileDataKo = new EventType("MOBILE_DATA_KO"); // pas de data
    /**
     * Dispatched with agsErrorMessage as its parameter, unlike the other events, which carry none.
     */
    public static final EventType agsFetchError = new EventType("AGS_FETCH_ERROR"); // erreur des tokens
    public static final EventType errorDisconnectingWifi = new EventType("ERROR_DISCONNECTING_WIFI"); // ne peut pas déconnecter le Wifi
    public static final EventType switchErrorDisconnectingWifi = new EventType("SWITCH_ERROR_DISCONNECTING_WIFI"); // ne peut pas déconnecter le Wifi
    /**
     * Dispatched only from the bearer check, which runs only when bearerTestRequired is true; the
     * constructor sets that flag to false.
     */
    public static final EventType insufficientBearer = new EventType("INSUFFICIENT_BEARER");

    /**
     * onModuleEvent compares these by reference (==), so a caller must pass these exact instances.
     * A new ModuleName built from the same string matches none of them and falls to the last
     * branch.
     */
    public static final ModuleName userApprovedToSwitchTo3g = new ModuleName("USER_APPROVED_TO_SWITCH_TO_3G");
    /**
     * Has no branch of its own in onModuleEvent: like any unlisted name, it reaches the final
     * branch, which only releases waiters.
     */
    public static final ModuleName dontCareAndExit = new ModuleName("DON_T_CARE_AND_EXIT");
    public static final ModuleName mobileDataKoAndLaunchMonCompte = new ModuleName("MOBILE_DATA_KO_AND_LAUNCH_MON_COMPTE");
    public static final ModuleName userRequiredToOpenWifiSettings = new ModuleName("USER_REQUIRED_TO_OPEN_WIFI_SETTINGS");

    /**
     * Three values, so that a check that never ran (UNKNOWN) stays distinct from one that answered
     * FALSE.
     */
    public enum TriState {TRUE, FALSE, UNKNOWN}

    /**
     * advance writes these results as it passes each step. All start UNKNOWN and stay so on paths
     * that skip the step. userApprovedSwitch is the one that also steers the flow, after the two
     * waits in the wifi-connected states.
     */
    private TriState planeModeDetected = TriState.UNKNOWN;
    private TriState roamingDetected = TriState.UNKNOWN;
    private TriState sfrNetworkDetected = TriState.UNKNOWN;
    /**
     * Set TRUE when isDataRoamingEnabled reports true. Set FALSE when it reports false or throws,
     * which ends with roamingAndDataDisabled.
     */
    private TriState roamingDataDisabled = TriState.UNKNOWN;
    private TriState mobileConnection = TriState.UNKNOWN;
    private TriState probeResult = TriState.UNKNOWN;
    private TriState mobileConnected = TriState.UNKNOWN;
    /**
     * TRUE when telephony is supported or the device is already on mobile data; FALSE when the
     * telephony check answers NO.
     */
    private TriState roamingCheck = TriState.UNKNOWN;
    /**
     * Only onModuleEvent sets this to TRUE, on userApprovedToSwitchTo3g. Nothing shown resets it,
     * so an approval given at one wait also counts at any later wait on the same instance.
     */
    private TriState userApprovedSwitch = TriState.UNKNOWN;
    private TriState gsmCoverage = TriState.UNKNOWN;
    private TriState apnOk = TriState.UNKNOWN;
    private TriState mobileDataOk = TriState.UNKNOWN;
    private TriState agsTokenOk = TriState.UNKNOWN;
    /**
     * Returns to UNKNOWN when a disconnect step answers NO, because the radio state is then not
     * known.
     */
    private TriState wifiConnected = TriState.UNKNOWN;
    private TriState bearerOk = TriState.UNKNOWN;

    /**
     * True after a network-access check answers YES, false after one answers NO. The
     * wifi-disconnect path re-runs that check, so the last answer wins.
     */
    private boolean networkAccessStarted = false;

    /**
     * The SIM checks fill this. A home-operator match stores the first constant, a partner match
     * the second, and neither stores OTHER. It stays UNKNOWN until a SIM check answers.
     */
    public enum Operator {SFR, SRR, OTHER, UNKNOWN}

    private Operator operator = Operator.UNKNOWN;

    /**
     * Only the id, launch policy and listener vary. Every test flag is fixed here, so the APN,
     * mobile-data, token, bearer and probe steps answer NO at their NEED states. All four
     * convergence flags are true, so those branches carry on instead of ending with an event.
     */
    public NetworkModuleCheck(String pId, LaunchPolicy pLaunchPolicy, ModuleEventListener pListener) {
        super(ModuleType.APP_MANAGER_NETWORK_MODULE, 1, pId, pListener);

        // launchPolicy must not be null: checkHomeNetworkNeed switches on it, and a switch on a
        // null enum throws NullPointerException.
        launchPolicy = pLaunchPolicy;

        apnTestRequired = false;
        mobileDataTestRequired = false;
        // A null testUrl makes the mobile-data test use its built-in address. agsAppId and agsKey
        // reach sendXmlRpcRequest only if the token step runs.
        testUrl = null;
        agsTokenRequired = false;
        agsAppId = null;
        agsKey = null;
        bearerTestRequired = false;
        telephonyConvergence = true;
        planeConvergence = true;
        simConvergence = true;
        gsmConvergence = true;
        probeTestRequired = false;
    }

    /**
     * advance dispatches on this field. Each transition writes it before calling the next check,
     * because that check calls advance synchronously. END has no case, so performAction on an
     * instance already at END does nothing.
     */
    private State state = State.INIT;

    /**
     * INIT only starts the machine from the INIT state. YES and NO answer the boolean checks.
     * ALWAYS, NEVER and ONFIRSTLAUNCH answer only the two home-network-need states. If the current
     * state has no case for an outcome, advance returns and leaves the state unchanged.
     */
    public enum Outcome {INIT, YES, NO, ALWAYS, NEVER, ONFIRSTLAUNCH}

    /**
     * checkHomeNetworkNeed maps ALWAYS to Outcome.ALWAYS, NEVER to Outcome.NEVER and
     * ONFIRSTLAUNCHONLY to Outcome.ONFIRSTLAUNCH.
     */
    public enum LaunchPolicy {ALWAYS, NEVER, ONFIRSTLAUNCHONLY}

    private final LaunchPolicy launchPolicy;

    //--- test related variables
    private final boolean apnTestRequired;

    /**
     * The NEED steps read these switches: a false flag makes its step answer NO and skip the test.
     * testUrl is the only one that may be null.
     */
    private final boolean mobileDataTestRequired;

    private final String testUrl;

    private final boolean bearerTestRequired;

    private final boolean agsTokenRequired;

    private final String agsAppId;

    private final String agsKey;

    /**
     * When true, a failed telephony, plane-mode or GSM condition on the not-mobile path moves on
     * to the probe-test step instead of ending with an event. The SIM flag works the same way on
     * the not-mobile path. On the mobile path, a true SIM flag ends quietly instead of checking
     * for a partner SIM.
     */
    private final boolean telephonyConvergence;

    private final boolean planeConvergence;

    private final boolean simConvergence;

    private final boolean gsmConvergence;

    private final boolean probeTestRequired;

    /**
     * Two slots, login then password. They are loaded from ApplicationManagerPrefs, or, when
     * nothing is stored, created empty and filled by sendXmlRpcRequest.
     */
    private String[] agsCredentials;

    /**
     * Steps of advance. NET_ and NO_NET_ follow the first access check, OTHER_ handles a network
     * that is not mobile data and MOBILE_ a mobile-data link. SWITCH_ covers the move from wifi to
     * mobile, and the CONVERGENCE steps apply the convergence flags. END is terminal.
     */
    public enum State {
        INIT,
        INIT_CHECK_NETWORK_ACCESS,
        NO_NET_CHECK_PLANE_MODE,
        NET_CHECK_MOBILE_CONNECTION,
        OTHER_CHECK_PROBE,
        OTHER_CHECK_SFR_NETWORK_NEED,
        OTHER_CHECK_FIRST_LAUNCH,
        OTHER_CHECK_TELEPHONY_SUPPORT,
        OTHER_CHECK_PLANE_MODE,
        OTHER_CHECK_SFR_SIM,
        OTHER_CHECK_SRR_SIM,
        OTHER_CHECK_GSM_COVERAGE,
        OTHER_CHECK_WIFI_CONNECTION,
        OTHER_DISCONNECT_WIFI,
        SWITCH_CHECK_WIFI_CONNECTION,
        SWITCH_DISCONNECT_WIFI,
        MOBILE_CHECK_ROAMING,
        MOBILE_CHECK_DATA_ON_ROAMING,
        MOBILE_CHECK_BEARER,
        MOBILE_CHECK_BEARER_TEST_NEED,
        MOBILE_CHECK_PROBE,
        MOBILE_CHECK_SFR_SIM,
        MOBILE_CHECK_SFR_NETWORK_NEED,
        MOBILE_CHECK_FIRST_LAUNCH,
        MOBILE_CHECK_SRR_SIM,
        MOBILE_CHECK_APN_TEST_NEED,
        MOBILE_CHECK_APN,
        MOBILE_CHECK_MOBILE_DATA_TEST_NEED,
        MOBILE_CHECK_MOBILE_DATA,
        MOBILE_CHECK_AGS_TOKEN_NEED,
        MOBILE_GET_AGS_TOKEN,
        MOBILE_CHECK_PROBE_TEST_NEED,
        OTHER_CHECK_PROBE_TEST_NEED,
        CHECK_CONVERGENCE_TELEPHONY,
        CHECK_CONVERGENCE_PLANE,
        OTHER_CHECK_CONVERGENCE_SIM,
        MOBILE_CHECK_CONVERGENCE_SIM,
        CHECK_CONVERGENCE_GSM,
        END
    }

    /**
     * Filled from errors[0] and errors[1] when the token request returns a non-zero code. Both
     * stay null if the failure came from an exception, so the analytics label then reads "null -
     * null".
     */
    private String agsErrorMessage = null;

    private String agsErrorDetail = null;

    /**
     * Stays -1 until the token request runs; 0 means success and any other value means failure.
     */
    private int agsResultCode = -1;

    /**
     * Runs the state machine one or more steps, in one of two ways. A case can set state and call
     * a check method, which calls advance again; each frame then exits by break loop once its
     * nested call returns. Or it can set lOutcome and continue loop, re-dispatching in this frame
     * on the new state. Example: if isMobileConnected throws, state is already
     * NET_CHECK_MOBILE_CONNECTION, so NO sends the device down the not-mobile branch.
     */
    private void advance(Outcome pOutcome) {
        Outcome lOutcome = pOutcome;
        // The label lets inner switch cases leave the whole loop (break loop) or re-dispatch
        // (continue loop). A bare break only leaves the inner switch and then reaches the break
        // loop after the case block.
        loop:
        while(true) {
            switch (state) {
                case INIT: {
                    switch (lOutcome) {
                        case INIT: {
                            // Set before checkNetworkAccess, because that call re-enters advance,
                            // which dispatches on this state.
                            state = State.INIT_CHECK_NETWORK_ACCESS;
                            checkNetworkAccess();
                        }
                        break;
                    }
                }
                break loop;
                case INIT_CHECK_NETWORK_ACCESS: {
                    switch (lOutcome) {
                        case NO: {
                            // No network at all: the plane-mode answer only picks which of the two
                            // END events is sent.
                            state = State.NO_NET_CHECK_PLANE_MODE;
                            networkAccessStarted = false;
                            checkPlaneMode();
                        }
                        break loop;
                        case YES: {
                            networkAccessStarted = true;
                            // Set before the try, so an exception re-dispatches NO against
                            // NET_CHECK_MOBILE_CONNECTION and the link is treated as not mobile.
                            state = State.NET_CHECK_MOBILE_CONNECTION;
                            try {
                                boolean lMobileConnected = ConnectivityHelper.isMobileConnected(getAppContext().getContext());
                                if (lMobileConnected) {
                                    advance(Outcome.YES);
                                } else {
                                    advance(Outcome.NO);
                                }
                            } catch (Exception e) {
                                lOutcome = Outcome.NO;
                                continue loop;
                            }
                        }
                    }
                }
                break loop;
                case NO_NET_CHECK_PLANE_MODE: {
                    switch (lOutcome) {
                        case YES: {
                            planeModeDetected = TriState.TRUE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "plane_mode", "no_network");
                            dispatchEvent(noNetworkPlaneMode);
                            // Every dispatched event is followed by await(0). onModuleEvent calls
                            // notifyWaiters for every name it receives, unknown ones included.
                            await(0);
                        }
                        break loop;
                        case NO: {
                            planeModeDetected = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "no_network", null);
                            dispatchEvent(noNetwork);
                            await(0);
                        }
                    }
                }
                break loop;
                case NET_CHECK_MOBILE_CONNECTION: {
                    switch (lOutcome) {
                        case YES:
                            // A live mobile link implies telephony, no plane mode and GSM
                            // coverage, so these fields are set here without running their checks.
                            mobileConnection = TriState.TRUE;
                            roamingCheck = TriState.TRUE;
                            planeModeDetected = TriState.FALSE;
                            gsmCoverage = TriState.TRUE;
                            state = State.MOBILE_CHECK_ROAMING;
                            checkRoaming();
                            break loop;
                        case NO:
                            mobileConnection = TriState.FALSE;
                            // Not on mobile data: the launch policy decides whether the
                            // home-network checks run at all.
                            state = State.OTHER_CHECK_SFR_NETWORK_NEED;
                            checkHomeNetworkNeed();
                    }
                }
                break loop;
                case OTHER_CHECK_PROBE: {
                    switch (lOutcome) {
                        case YES: {
                            // The probe passed on the not-mobile path, so the run ends with no
                            // event.
                            probeResult = TriState.TRUE;
                            state = State.END;
                        }
                        break loop;
                        case NO: {
                            probeResult = TriState.FALSE;
                            // The probe failed: the wifi state picks between wifiCheckProbesKo
                            // (with a chance to disconnect) and checkProbesKo.
                            state = State.OTHER_CHECK_WIFI_CONNECTION;
                            checkWifiConnection();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_SFR_NETWORK_NEED: {
                    switch (lOutcome) {
                        // Example: with ALWAYS the telephony, plane-mode, SIM and coverage chain
                        // runs. With NEVER it goes straight to the probe-test step. ONFIRSTLAUNCH
                        // defers to isFirstLaunch.
                        case ALWAYS: {
                            state = State.OTHER_CHECK_TELEPHONY_SUPPORT;
                            checkTelephonySupport();
                        }
                        break loop;
                        case NEVER: {
                            state = State.OTHER_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                        break loop;
                        case ONFIRSTLAUNCH: {
                            state = State.OTHER_CHECK_FIRST_LAUNCH;
                            checkFirstLaunch();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_FIRST_LAUNCH: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.OTHER_CHECK_TELEPHONY_SUPPORT;
                            checkTelephonySupport();
                        }
                        break loop;
                        case NO: {
                            state = State.OTHER_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_TELEPHONY_SUPPORT: {
                    switch (lOutcome) {
                        case YES: {
                            roamingCheck = TriState.TRUE;
                            state = State.OTHER_CHECK_PLANE_MODE;
                            checkPlaneMode();
                        }
                        break loop;
                        case NO: {
                            // Without telephony, plane mode and GSM coverage are recorded as
                            // absent, and the convergence flag is used as the outcome in this same
                            // frame via continue loop.
                            roamingCheck = TriState.FALSE;
                            planeModeDetected = TriState.FALSE;
                            gsmCoverage = TriState.FALSE;
                            state = State.CHECK_CONVERGENCE_TELEPHONY;
                            if (telephonyConvergence) {
                                lOutcome = Outcome.YES;
                            } else {
                                lOutcome = Outcome.NO;
                            }
                        }
                        continue loop;
                    }
                }
                break loop;
                case OTHER_CHECK_PLANE_MODE: {
                    switch (lOutcome) {
                        case YES: {
                            // Plane mode implies no GSM coverage. As with telephony, the plane
                            // convergence flag becomes the next outcome without a call.
                            planeModeDetected = TriState.TRUE;
                            gsmCoverage = TriState.FALSE;
                            state = State.CHECK_CONVERGENCE_PLANE;
                            if (planeConvergence) {
                                lOutcome = Outcome.YES;
                            } else {
                                lOutcome = Outcome.NO;
                            }
                        }
                        continue loop;
                        case NO: {
                            planeModeDetected = TriState.FALSE;
                            // Plane mode off: the home-operator SIM check decides whether a switch
                            // to mobile data is worth trying.
                            state = State.OTHER_CHECK_SFR_SIM;
                            checkHomeOperatorSim();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_SFR_SIM: {
                    switch (lOutcome) {
                        case YES: {
                            operator = Operator.SFR;
                            state = State.OTHER_CHECK_GSM_COVERAGE;
                            try {
                                // GSM coverage is read inline; an exception counts as no coverage
                                // and reaches CHECK_CONVERGENCE_GSM through NO.
                                boolean underGsmCoverage = ConnectivityHelper.isUnderGsmCoverage(getAppContext().getContext());
                                if (underGsmCoverage) {
                                    advance(Outcome.YES);
                                } else {
                                    advance(Outcome.NO);
                                }
                            } catch (Exception e) {
                                lOutcome = Outcome.NO;
                                continue loop;
                            }
                        }
                        // Leaves only the inner switch; the break loop after the case block then
                        // ends this frame.
                        break;
                        case NO: {
                            // SIM is not the home operator: checkConvergenceSim either moves on to
                            // the probe step or checks for a partner SIM.
                            state = State.OTHER_CHECK_CONVERGENCE_SIM;
                            checkConvergenceSim();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_SRR_SIM: {
                    switch (lOutcome) {
                        case YES: {
                            operator = Operator.SRR;
                            // Same two endings as MOBILE_CHECK_SRR_SIM: a partner SIM sends
                            // partnerSim, any other SIM sends notHomeOperatorSim.
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "not_sfr_sim_card", "srr_sim_card");
                            dispatchEvent(partnerSim);
                            await(0);
                        }
                        break loop;
                        case NO: {
                            operator = Operator.OTHER;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "not_sfr_sim_card", null);
                            dispatchEvent(notHomeOperatorSim);
                            await(0);
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_GSM_COVERAGE: {
                    switch (lOutcome) {
                        case YES: {
                            gsmCoverage = TriState.TRUE;
                            // Home SIM under GSM coverage: if wifi is the active link, the user is
                            // offered a switch to mobile. Otherwise cantSwitchTo3g ends the run.
                            state = State.SWITCH_CHECK_WIFI_CONNECTION;
                            checkWifiConnection();
                        }
                        break loop;
                        case NO: {
                            gsmCoverage = TriState.FALSE;
                            state = State.CHECK_CONVERGENCE_GSM;
                            if (gsmConvergence) {
                                lOutcome = Outcome.YES;
                            } else {
                                lOutcome = Outcome.NO;
                            }
                        }
                        continue loop;
                    }
                }
                break loop;
                case SWITCH_CHECK_WIFI_CONNECTION: {
                    switch (lOutcome) {
                        case YES: {
                            wifiConnected = TriState.TRUE;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "wifi_connected_at_first_launch", null);
                            // The reply comes back through onModuleEvent, which sets
                            // userApprovedSwitch before notifyWaiters, so the test after await
                            // sees it. Any other reply leaves the flag as it was and the run ends
                            // at END.
                            dispatchEvent(needSwitchTo3g);
                            await(0);
                            if (TriState.TRUE == userApprovedSwitch) {
                                state = State.SWITCH_DISCONNECT_WIFI;
                                disconnectWifi();
                            } else {
                                state = State.END;
                            }
                        }
                        break loop;
                        case NO: {
                            wifiConnected = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "other_launch_error", "unable_to_switch_to_3g");
                            dispatchEvent(cantSwitchTo3g);
                            await(0);
                        }
                    }
                }
                break loop;
                case SWITCH_DISCONNECT_WIFI: {
                    switch (lOutcome) {
                        case YES: {
                            // With wifi off, the run goes on from the roaming check as if mobile
                            // data had been found. It does not re-run the network-access or
                            // mobile-connection checks.
                            getAppContext().onWifiDisconnected();
                            wifiConnected = TriState.FALSE;
                            state = State.MOBILE_CHECK_ROAMING;
                            checkRoaming();
                        }
                        break loop;
                        case NO: {
                            // The disconnect failed, so the wifi state is unknown; the run ends
                            // with switchErrorDisconnectingWifi.
                            wifiConnected = TriState.UNKNOWN;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "other_launch_error", "error_disconnecting_wifi");
                            dispatchEvent(switchErrorDisconnectingWifi);
                            await(0);
                        }
                    }
                }
                break loop;
                case CHECK_CONVERGENCE_GSM: {
                    switch (lOutcome) {
                        // GSM convergence: YES skips the missing-coverage event and goes on to the
                        // probe-test step; NO ends with notUnderGsmCoverage.
                        case YES: {
                            state = State.OTHER_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                        break loop;
                        case NO: {
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "no_mobile_network", "no_gsm_coverage");
                            dispatchEvent(notUnderGsmCoverage);
                            await(0);
                        }
                    }
                }
                break loop;
                case CHECK_CONVERGENCE_PLANE: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.OTHER_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                        break loop;
                        case NO: {
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "plane_mode", "other_network_connected");
                            dispatchEvent(planeMode);
                            await(0);
                        }
                    }
                }
                break loop;
                case CHECK_CONVERGENCE_TELEPHONY: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.OTHER_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                        break loop;
                        case NO: {
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "no_mobile_network", "no_telephony_capacity");
                            dispatchEvent(telephonyNotSupported);
                            await(0);
                        }
                    }
                }
                break loop;
                case OTHER_DISCONNECT_WIFI: {
                    switch (lOutcome) {
                        case YES: {
                            getAppContext().onWifiDisconnected();
                            wifiConnected = TriState.FALSE;
                            // Unlike the switch path, this path restarts from the network-access
                            // check with wifi off, so access, the mobile link and the rest are
                            // evaluated again. Fields set earlier keep their values until
                            // overwritten.
                            state = State.INIT_CHECK_NETWORK_ACCESS;
                            checkNetworkAccess();
                        }
                        break loop;
                        case NO: {
                            wifiConnected = TriState.UNKNOWN;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "other_launch_error", "error_disconnecting_wifi");
                            dispatchEvent(errorDisconnectingWifi);
                            await(0);
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_WIFI_CONNECTION: {
                    switch (lOutcome) {
                        case YES: {
                            wifiConnected = TriState.TRUE;
                            dispatchEvent(wifiCheckProbesKo);
                            getAppContext().getAnalytics().trackEvent("app_mgr", "check_probes_ko", "wifi_connected");
                            await(0);
                            // Reached only when a probe failed while on wifi. Approval leads to a
                            // disconnect and a full re-check; no approval ends here.
                            if (TriState.TRUE == userApprovedSwitch) {
                                state = State.OTHER_DISCONNECT_WIFI;
                                disconnectWifi();
                            } else {
                                state = State.END;
                            }
                        }
                        break loop;
                        case NO: {
                            wifiConnected = TriState.FALSE;
                            state = State.END;
                            dispatchEvent(checkProbesKo);
                            getAppContext().getAnalytics().trackEvent("app_mgr", "check_probes_ko", "other_network_connected");
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_ROAMING: {
                    switch (lOutcome) {
                        case YES: {
                            roamingDetected = TriState.TRUE;
                            state = State.MOBILE_CHECK_DATA_ON_ROAMING;
                            try {
                                // Data roaming is read inline. An exception counts as disabled and
                                // ends with roamingAndDataDisabled through the NO branch below.
                                boolean dataChecked = ConnectivityHelper.isDataRoamingEnabled(getAppContext().getContext());
                                if (dataChecked) {
                                    advance(Outcome.YES);
                                } else {
                                    advance(Outcome.NO);
                                }
                            } catch (Exception e) {
                                lOutcome = Outcome.NO;
                                continue loop;
                            }
                        }
                        break;
                        case NO: {
                            roamingDetected = TriState.FALSE;
                            // Not roaming: the bearer test runs only if bearerTestRequired is set.
                            state = State.MOBILE_CHECK_BEARER_TEST_NEED;
                            checkBearerTestNeed();
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_BEARER: {
                    switch (lOutcome) {
                        case YES: {
                            bearerOk = TriState.TRUE;
                            state = State.MOBILE_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                        break loop;
                        case NO: {
                            bearerOk = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "insufficient_bearer", null);
                            dispatchEvent(insufficientBearer);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_BEARER_TEST_NEED: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.MOBILE_CHECK_BEARER;
                            try {
                                // This local shadows the field of the same name; the field is
                                // written only in MOBILE_CHECK_BEARER. An exception counts as
                                // insufficient.
                                boolean bearerOk = ConnectivityHelper.isBearerSufficient(getAppContext().getContext());
                                if (bearerOk) {
                                    advance(Outcome.YES);
                                } else {
                                    advance(Outcome.NO);
                                }
                            } catch (Exception e) {
                                lOutcome = Outcome.NO;
                                continue loop;
                            }
                        }
                        break;
                        case NO: {
                            state = State.MOBILE_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_DATA_ON_ROAMING: {
                    switch (lOutcome) {
                        case YES: {
                            // Data roaming is on, so the run carries on to the bearer step as if
                            // not roaming.
                            roamingDataDisabled = TriState.TRUE;
                            state = State.MOBILE_CHECK_BEARER_TEST_NEED;
                            checkBearerTestNeed();
                        }
                        break loop;
                        case NO: {
                            roamingDataDisabled = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "roaming_with_data_disabled", null);
                            dispatchEvent(roamingAndDataDisabled);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_PROBE: {
                    switch (lOutcome) {
                        case YES: {
                            // Mobile probes passed: the SIM decides whether the APN, data and
                            // token steps follow.
                            mobileConnected = TriState.TRUE;
                            state = State.MOBILE_CHECK_SFR_SIM;
                            checkHomeOperatorSim();
                        }
                        break loop;
                        case NO: {
                            mobileConnected = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "check_probes_ko", "mobile_connected");
                            dispatchEvent(mobileCheckProbesKo);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_SFR_SIM: {
                    switch (lOutcome) {
                        case YES: {
                            operator = Operator.SFR;
                            state = State.MOBILE_CHECK_APN_TEST_NEED;
                            // The APN flag becomes the outcome in this frame: with the
                            // constructor's false it goes straight to the mobile-data test step.
                            if (apnTestRequired) {
                                lOutcome = Outcome.YES;
                            } else {
                                lOutcome = Outcome.NO;
                            }
                        }
                        continue loop;
                        case NO: {
                            // Not the home SIM on mobile data: the launch policy decides whether
                            // the SIM convergence and partner checks run, or the run ends quietly.
                            state = State.MOBILE_CHECK_SFR_NETWORK_NEED;
                            checkHomeNetworkNeed();
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_SFR_NETWORK_NEED: {
                    switch (lOutcome) {
                        case ALWAYS: {
                            state = State.MOBILE_CHECK_CONVERGENCE_SIM;
                            checkConvergenceSim();
                        }
                        break loop;
                        case NEVER: {
                            // NEVER ends quietly, with no event, on a mobile link with a foreign
                            // SIM.
                            state = State.END;
                        }
                        break loop;
                        case ONFIRSTLAUNCH: {
                            state = State.MOBILE_CHECK_FIRST_LAUNCH;
                            checkFirstLaunch();
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_FIRST_LAUNCH: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.MOBILE_CHECK_CONVERGENCE_SIM;
                            checkConvergenceSim();
                        }
                        break loop;
                        case NO: {
                            state = State.END;
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_SRR_SIM: {
                    switch (lOutcome) {
                        case YES: {
                            operator = Operator.SRR;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "not_sfr_sim_card", "srr_sim_card");
                            dispatchEvent(partnerSim);
                            await(0);
                        }
                        break loop;
                        case NO: {
                            operator = Operator.OTHER;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "not_sfr_sim_card", null);
                            dispatchEvent(notHomeOperatorSim);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_APN_TEST_NEED: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.MOBILE_CHECK_APN;
                            try {
                                String apn = DeviceInfo.getApn(getAppContext().getContext());
                                // An APN that is non-null, non-empty and differs, ignoring case,
                                // from both listed names answers NO (badApn). A null or empty APN,
                                // or either listed name, answers YES. Both catch blocks answer NO
                                // the same way, re-dispatched on MOBILE_CHECK_APN.
                                if ((apn != null) && (!apn.equalsIgnoreCase("")) && (!apn.equalsIgnoreCase("sl2sfr")) && (!apn.equalsIgnoreCase("wapsfr"))) {
                                    advance(Outcome.NO);
                                } else {
                                    // empty or expected apn
                                    advance(Outcome.YES);
                                }
                            } catch (ConnectivityException e) {
                                lOutcome = Outcome.NO;
                                continue loop;
                            } catch (Exception e) {
                                lOutcome = Outcome.NO;
                                continue loop;
                            }
                        }
                        break;
                        case NO: {
                            state = State.MOBILE_CHECK_MOBILE_DATA_TEST_NEED;
                            checkMobileDataTestNeed();
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_APN: {
                    switch (lOutcome) {
                        case YES: {
                            apnOk = TriState.TRUE;
                            state = State.MOBILE_CHECK_MOBILE_DATA_TEST_NEED;
                            checkMobileDataTestNeed();
                        }
                        break loop;
                        case NO: {
                            apnOk = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "bad_apn", null);
                            dispatchEvent(badApn);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_MOBILE_DATA_TEST_NEED: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.MOBILE_CHECK_MOBILE_DATA;
                            // Uses testUrl when set, otherwise this built-in address.
                            String url = "http://google.fr";
                            if (testUrl != null) {
                                url = testUrl;
                            }
                            // A true result from isRedirectedTo counts as failure and ends with
                            // mobileDataKo; false moves on to the token step. Both are
                            // re-dispatched on MOBILE_CHECK_MOBILE_DATA.
                            boolean failed = HttpHelper.isRedirectedTo(url, "http://recharger.carrier.example");
                            if (!failed) {
                                lOutcome = Outcome.YES;
                            } else {
                                lOutcome = Outcome.NO;
                            }
                        }
                        continue loop;
                        case NO: {
                            state = State.MOBILE_CHECK_AGS_TOKEN_NEED;
                            checkAgsTokenNeed();
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_MOBILE_DATA: {
                    switch (lOutcome) {
                        case YES: {
                            mobileDataOk = TriState.TRUE;
                            state = State.MOBILE_CHECK_AGS_TOKEN_NEED;
                            checkAgsTokenNeed();
                        }
                        break loop;
                        case NO: {
                            mobileDataOk = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "mobile_data_blocked", null);
                            dispatchEvent(mobileDataKo);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_AGS_TOKEN_NEED: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.MOBILE_GET_AGS_TOKEN;
                            try {
                                // A stored pair skips the request and answers YES straight away.
                                agsCredentials = ApplicationManagerPrefs.getAgsCredentials(getAppContext().getContext());
                                if (agsCredentials == null) {
                                    // Empty two-slot arrays, which the code reads back after the
                                    // call: login and password on success, message and detail on
                                    // failure.
                                    agsCredentials = new String[2];
                                    String[] errors = new String[2];
                                    agsResultCode = HttpHelper.sendXmlRpcRequest(getAppContext().getTracker(), agsAppId, "initialization", agsKey, agsCredentials, errors);
                                    // A non-zero code is a failure. The two error strings are kept
                                    // for the analytics label and the agsFetchError parameter.
                                    if (agsResultCode != 0) {
                                        agsErrorMessage = errors[0];
                                        agsErrorDetail = errors[1];
                                        advance(Outcome.NO);
                                    } else {
                                        // save login and password for future reference
                                        Context context = getAppContext().getContext();
                                        String login = agsCredentials[0];
                                        String password = agsCredentials[1];
                                        // Stored only when both parts are present. A storage
                                        // exception is swallowed and the step still answers YES.
                                        if ((login != null) && (password != null)) {
                                            try {
                                                PrefsHelper.putVerifiedString(context, "com.welvelia.android.applicationmanager.ags.login", login);
                                                PrefsHelper.putVerifiedString(context, "com.welvelia.android.applicationmanager.ags.password", password);
                                            } catch (Exception ignored) {}
                                        }
                                        getAppContext().getAnalytics().trackEvent("app_mgr", "ags_fetch_ok", null);
                                        advance(Outcome.YES);
                                    }
                                } else {
                                    advance(Outcome.YES);
                                }
                            } catch (Exception e) {
                                // An exception, from the prefs read or the request, answers NO.
                                // agsErrorMessage may then still be null.
                                lOutcome = Outcome.NO;
                                continue loop;
                            }
                        }
                        break;
                        case NO: {
                            // With the constructor's flags this is the usual quiet end of a mobile
                            // run on the home SIM.
                            state = State.END;
                        }
                    }
                }
                break loop;
                case MOBILE_GET_AGS_TOKEN: {
                    switch (lOutcome) {
                        case YES: {
                            agsTokenOk = TriState.TRUE;
                            state = State.END;
                        }
                        break loop;
                        case NO: {
                            agsTokenOk = TriState.FALSE;
                            state = State.END;
                            getAppContext().getAnalytics().trackEvent("app_mgr", "ags_fetch_error", agsErrorMessage + " - " + agsErrorDetail);
                            dispatchEvent(agsFetchError, agsErrorMessage);
                            await(0);
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_PROBE_TEST_NEED: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.MOBILE_CHECK_PROBE;
                            checkProbe();
                        }
                        break loop;
                        case NO: {
                            // Probe test skipped on the mobile path: the home-SIM check runs
                            // directly.
                            state = State.MOBILE_CHECK_SFR_SIM;
                            checkHomeOperatorSim();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_PROBE_TEST_NEED: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.OTHER_CHECK_PROBE;
                            checkProbe();
                        }
                        break loop;
                        case NO: {
                            // Probe test skipped on the not-mobile path: the run ends with no
                            // event.
                            state = State.END;
                        }
                    }
                }
                break loop;
                case MOBILE_CHECK_CONVERGENCE_SIM: {
                    switch (lOutcome) {
                        case YES: {
                            // SIM convergence on the mobile path ends quietly instead of checking
                            // for a partner SIM.
                            state = State.END;
                        }
                        break loop;
                        case NO: {
                            state = State.MOBILE_CHECK_SRR_SIM;
                            checkPartnerSim();
                        }
                    }
                }
                break loop;
                case OTHER_CHECK_CONVERGENCE_SIM: {
                    switch (lOutcome) {
                        case YES: {
                            state = State.OTHER_CHECK_PROBE_TEST_NEED;
                            checkProbeTestNeed();
                        }
                        break loop;
                        case NO: {
                            state = State.OTHER_CHECK_SRR_SIM;
                            checkPartnerSim();
                        }
                    }
                }
                break loop;
                // Covers END and any state without a case, so a late advance call does nothing.
                default:
                    break loop;
            }
        }
    }

    /**
     * The first check of every run, and re-run after OTHER_DISCONNECT_WIFI succeeds. An exception
     * counts as no network.
     */
    private void checkNetworkAccess() {
        try {
            boolean hasNetwork = HttpHelper.hasNetworkConnection(getAppContext().getContext());
            if (hasNetwork) {
                advance(Outcome.YES);
            } else {
                advance(Outcome.NO);
            }
        } catch (Exception e) {
            advance(Outcome.NO);
        }
    }

    /**
     * Makes the same hasNetworkConnection call as checkNetworkAccess. It serves OTHER_CHECK_PROBE
     * and MOBILE_CHECK_PROBE, whose branches choose the event.
     */
    private void checkProbe() {
        boolean hasNetwork = HttpHelper.hasNetworkConnection(getAppContext().getContext());
        if (hasNetwork) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    /**
     * Serves both NO_NET_CHECK_PLANE_MODE and OTHER_CHECK_PLANE_MODE; an exception counts as plane
     * mode off.
     */
    private void checkPlaneMode() {
        try {
            boolean planeMode = ConnectivityHelper.isAirplaneModeOn(getAppContext().getContext());
            if (planeMode) {
                advance(Outcome.YES);
            } else {
                advance(Outcome.NO);
            }
        } catch (Exception e) {
            advance(Outcome.NO);
        }
    }

    /**
     * Entered from a live mobile link or after a successful switch disconnect; an exception counts
     * as not roaming.
     */
    private void checkRoaming() {
        try {
            boolean onRoaming = ConnectivityHelper.isRoaming(getAppContext().getContext());
            if (onRoaming) {
                advance(Outcome.YES);
            } else {
                advance(Outcome.NO);
            }
        } catch (Exception e) {
            advance(Outcome.NO);
        }
    }

    /**
     * All three LaunchPolicy values have a case, so advance is always called with the matching
     * Outcome.
     */
    private void checkHomeNetworkNeed() {
        switch (launchPolicy) {
            case ALWAYS:
                advance(Outcome.ALWAYS);
                break;
            case NEVER:
                advance(Outcome.NEVER);
                break;
            case ONFIRSTLAUNCHONLY:
                advance(Outcome.ONFIRSTLAUNCH);
                break;
        }
    }

    /**
     * Used by both FIRST_LAUNCH states. YES runs the full SIM chain; NO sends the not-mobile path
     * to the probe-test step and ends the mobile path quietly.
     */
    private void checkFirstLaunch() {
        if (getAppContext().isFirstLaunch()) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    /**
     * An exception counts as no telephony, which leads to CHECK_CONVERGENCE_TELEPHONY.
     */
    private void checkTelephonySupport() {
        try {
            boolean telephonySupported = TelephonyChecker.isTelephonySupported(getAppContext().getContext());
            if (telephonySupported) {
                advance(Outcome.YES);
            } else {
                advance(Outcome.NO);
            }
        } catch (Exception e) {
            advance (Outcome.NO);
        }
    }

    /**
     * Shared by the two home-SIM states; an exception counts as not the home operator.
     */
    private void checkHomeOperatorSim() {
        try {
            boolean homeOperator = ConnectivityHelper.isHomeOperatorSim(getAppContext().getContext());
            if (homeOperator) {
                advance (Outcome.YES);
            } else {
                advance (Outcome.NO);
            }
        } catch (Exception e) {
            advance (Outcome.NO);
        }
    }

    /**
     * Reached only after the home-operator check failed and SIM convergence answered NO. An
     * exception counts as not a partner SIM.
     */
    private void checkPartnerSim() {
        try {
            boolean partner = ConnectivityHelper.isPartnerSim(getAppContext().getContext());
            if (partner) {
                advance(Outcome.YES);
            } else {
                advance(Outcome.NO);
            }
        } catch (Exception e) {
            advance(Outcome.NO);
        }
    }

    /**
     * Serves OTHER_CHECK_WIFI_CONNECTION and SWITCH_CHECK_WIFI_CONNECTION. The local shadows the
     * field, which advance writes from the outcome.
     */
    private void checkWifiConnection() {
        try {
            boolean wifiConnected = ConnectivityHelper.isWifiConnected(getAppContext().getContext());
            if (wifiConnected) {
                advance(Outcome.YES);
            } else {
                advance(Outcome.NO);
            }
        } catch (Exception e) {
            advance(Outcome.NO);
        }
    }

    /**
     * There are three routes to NO: disableWifi returns false, awaitDisconnection throws
     * ConnectivityException, or anything else throws. YES requires both calls to succeed.
     */
    private void disconnectWifi() {
        try {
            boolean wifiDisabled = ConnectivityHelper.disableWifi(getAppContext().getContext());
            if (wifiDisabled) {
                try {
                    WifiHelper.awaitDisconnection(getAppContext().getContext());
                    advance(Outcome.YES);
                } catch (ConnectivityException e) {
                    advance(Outcome.NO);
                }
            } else {
                advance(Outcome.NO);
            }

        } catch (Exception e) {
            advance(Outcome.NO);
        }
    }

    /**
     * These flag checks turn a constructor-fixed boolean into YES or NO for advance, so the NEED
     * states read the same way as the device checks.
     */
    private void checkBearerTestNeed() {
        if (bearerTestRequired) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    private void checkProbeTestNeed() {
        if (probeTestRequired) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    /**
     * Shared by both CONVERGENCE_SIM states, which give YES different meanings: on to the probe
     * step when not on mobile, a quiet end on mobile.
     */
    private void checkConvergenceSim() {
        if (simConvergence) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    private void checkMobileDataTestNeed() {
        if (mobileDataTestRequired) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    private void checkAgsTokenNeed() {
        if (agsTokenRequired) {
            advance(Outcome.YES);
        } else {
            advance(Outcome.NO);
        }
    }

    /**
     * No preconditions: every condition is handled inside advance as a state.
     */
    @Override
    public final boolean checkPreconditions() throws ModuleException {
        return true;
    }

    /**
     * Entry point: with state INIT, advance(INIT) starts the chain. Every step, including the
     * waits after dispatched events, runs inside this call on the calling thread.
     */
    @Override
    public final void performAction() {
        advance(Outcome.INIT);
    }

    /**
     * Nothing to prepare; field initializers and the constructor set all state.
     */
    @Override
    public final void initialize() {
    }

    /**
     * Receives the user's reply to a dispatched event. Every branch ends in notifyWaiters, so any
     * name releases the wait in advance.
     */
    @Override
    public final void onModuleEvent(ModuleName name, Object... parameters) {
        super.onModuleEvent(name, parameters);
        // Reference comparison, so only the shared constants match.
        if (userApprovedToSwitchTo3g == name) {
            userApprovedSwitch = TriState.TRUE;
            notifyWaiters();
        } else if (mobileDataKoAndLaunchMonCompte == name) {
            Context context = getAppContext().getContext();
            try {
                PackageManager packageManager = context.getPackageManager();
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity. Throwing here reuses the web-page fallback in the catch below.
                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.welvelia.android.moncompte");
                if (launchIntent == null) {
                    // app not installed: fall back to the web page
                    throw new ActivityNotFoundException();
                }
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Fallback to a web page; if nothing can open it either, the failure is
                    // ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://recharger.carrier.example"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch(ActivityNotFoundException e2) {}
            }
            notifyWaiters();
        } else if (userRequiredToOpenWifiSettings == name) {
            Context context = getAppContext().getContext();
            try {
                // Opens the system wireless settings; a missing settings screen is ignored.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {}
            notifyWaiters();
        } else {
            // Any other name, dontCareAndExit included, only releases the waiter.
            // userApprovedSwitch keeps its value, so the waiting state ends at END unless an
            // earlier approval set it to TRUE.
            ModuleName moduleName = dontCareAndExit;
            notifyWaiters();
        }
    }
}
