/*
 * Turns each probe error reported during network checks into a user response. That response is a
 * one-button error message, a two-button dialog whose buttons dispatch presenter events or finish
 * the activity, or an immediate dontCareAndExit event. The host module shows every dialog, and the
 * presenter receives the chosen events. Several cases branch on host.isStarted(): a started host
 * shows a message, otherwise dontCareAndExit is dispatched with nothing shown. Subclasses reuse
 * the protected activity, presenter and host fields.
 */
package com.welvelia.android.appliscope.init;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.appmanager.modules.NetworkModuleCheck;
import com.welvelia.android.module.listener.ProbeCheckListener;

/**
 * Handle network errors and show popup messages.
 */
public class NetworkErrorHandler extends ProbeCheckListener {

    private static final String TAG = NetworkErrorHandler.class.getSimpleName();

    /**
     * Activity from application manager.
     */
    protected final Activity activity;
    /**
     * Application manager.
     */
    protected final ApplicationManager presenter;
    /**
     * Network module.
     */
    protected final AppManagerModule host;

    /**
     * Constructor.
     * @param host      Network module.
     * @param presenter Application manager.
     */
    public NetworkErrorHandler(final AppManagerModule host, final ApplicationManager presenter) {
        this.host = host;
        this.presenter = presenter;

        // The activity is captured once here. The MOBILE_DATA_KO button finishes this stored
        // activity, while the Wi-Fi settings buttons call host.getActivity() again at click time.
        activity = host.getActivity();
    }

    @Override
    public void onProbeError(final ProbeError error, final Object... params) {
        // Any error without a case of its own falls to default, which dispatches dontCareAndExit
        // without telling the user.
        switch (error) {

            // These plain error cases show their message whether or not the host has started.
            case CHECK_PROBES_KO:
                host.showErrorMessage(R.string.event_checkprobes_other);
                break;
            // Continue dispatches dontCareAndExit to carry on despite the failed mobile probes;
            // Quit uses the host's finish listener.
            case MOBILE_CHECK_PROBES_KO:
                host.showTwoButtonDialog(R.string.app_name,
                    R.string.event_checkprobes_mobile,
                    R.string.init_btn_continue,
                    new OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                        }
                    },
                    R.string.init_btn_quit,
                    host.getFinishListener());
                break;
            // Neither button uses the finish listener here. The first asks the presenter to switch
            // to 3G; the second requests the Wi-Fi settings and then finishes the host's current
            // activity.
            case WIFI_CHECK_PROBES_KO:
                host.showTwoButtonDialog(R.string.app_name,
                    R.string.event_checkprobes_wifi,
                    R.string.event_checkprobes_btn_3g,
                    new OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            presenter.dispatchEvent(NetworkModuleCheck.userApprovedToSwitchTo3g);
                        }
                    },
                    R.string.init_btn_continue,
                    new OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            presenter.dispatchEvent(NetworkModuleCheck.userRequiredToOpenWifiSettings);
                            host.getActivity().finish();
                        }
                    });
                break;
            case TELEPHONY_NOT_SUPPORTED:
                host.showErrorMessage(R.string.event_no_telephony);
                break;
            case PLANE_MODE:
                host.showErrorMessage(R.string.event_plane_mode);
                break;
            case SRR_SIM:
                host.showErrorMessage(R.string.event_srr_network);
                break;
            case NOT_SFR_SIM:
                host.showErrorMessage(R.string.event_no_sfr_network);
                break;
            case IS_NOT_UNDER_GSM_COVERAGE:
                host.showErrorMessage(R.string.event_no_gsm_coverage);
                break;
            // Accept asks the presenter to switch to 3G; Quit finishes through the host's
            // listener.
            case NEED_TO_SWITCH_TO_3G:
                host.showTwoButtonDialog(R.string.app_name,
                    R.string.event_wifi_conn_activate,
                    R.string.init_btn_accept,
                    new OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            presenter.dispatchEvent(NetworkModuleCheck.userApprovedToSwitchTo3g);
                        }
                    },
                    R.string.init_btn_quit,
                    host.getFinishListener());
                break;
            case CAN_T_SWITCH_TO_3G:
                host.showErrorMessage(R.string.event_cannot_switch);
                break;
            case NO_NETWORK_PLANE_MODE:
                host.showErrorMessage(R.string.event_no_net_plane_mode);
                break;
            case NO_NETWORK:
                host.showErrorMessage(R.string.event_no_network);
                break;
            case ERROR_DISCONNECTING_WIFI:
                host.showErrorMessage(R.string.event_cannot_disconnect);
                break;
            case SWITCH_ERROR_DISCONNECTING_WIFI:
                host.showErrorMessage(R.string.event_switch_cannot_disconnect);
                break;
            // From here on, the isStarted() branches share one rule: when the host has not
            // started, no message appears and the check ends with dontCareAndExit.
            case IS_ON_ROAMING_AND_DATA_DISABLED:
                //Displays the data in roaming is disabled message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_roaming);
                } else {
                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                }
                break;
            // Recharge dispatches mobileDataKoAndLaunchMonCompte before finishing the activity
            // stored at construction; Quit uses the finish listener.
            case MOBILE_DATA_KO:
                //Show the data disabled message
                host.showTwoButtonDialog(R.string.no_network_title,
                    R.string.mobile_data_blocked,
                    R.string.init_btn_recharge,
                    new OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            presenter.dispatchEvent(NetworkModuleCheck.mobileDataKoAndLaunchMonCompte);
                            activity.finish();
                        }
                    },
                    R.string.init_btn_quit,
                    host.getFinishListener());
                break;
            case INSUFFICIENT_BEARER:
                //Show the insufficient bearer message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_beared);
                } else {
                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                }
                break;
            case AGS_FETCH_ERROR:
                //Show ags token error message
                if (host.isStarted()) {
                    // The first extra parameter is read as the error code. A null or empty params
                    // array gives null.
                    final String errorCodeStr = (params != null) && (params.length > 0) ? (String) params[0]
                        : null;
                    int errorCode = -1;
                    try {
                        // Integer.parseInt(null) also throws NumberFormatException, so a missing
                        // code keeps errorCode at -1. For example, no params gives -1 and the
                        // continue dialog, "102" gives the continue dialog, and "105" or "abc"
                        // give 105 and -1, so only "105" reaches the plain message.
                        errorCode = Integer.parseInt(errorCodeStr);
                    } catch (final NumberFormatException ex) {
                    }
                    // Codes 100 to 104 and a missing or unparsable code let the user continue
                    if ((errorCode == 101)
                            || (errorCode == 102)
                            || (errorCode == 103)
                            || (errorCode == 104)
                            || (errorCode == 100)
                            || (errorCode == -1)) {
                        host.showTwoButtonDialog(R.string.app_name,
                            R.string.event_ags_token_get_error_100,
                            R.string.init_btn_continue,
                            new OnClickListener() {
                                @Override
                                public final void onClick(final View v) {
                                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                                }
                            },
                            R.string.init_btn_quit,
                            host.getFinishListener());
                    } else {
                        // Any other parsed code, such as 0 or 105, only shows the generic token
                        // error with no way to continue.
                        host.showErrorMessage(R.string.event_ags_token_get_error);
                    }
                } else {
                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                }
                break;
            case BAD_APN:
                //Bad APN error message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_bad_apn);
                } else {
                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                }
                break;
            // This also covers any error added to ProbeError later without a case here.
            default:
                presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                break;
        }
    }
}
