/*
 * Replaces the general network error handling with the responses used during the preliminary
 * network check. It handles a smaller set of errors. Anything else, including errors the parent
 * shows a message for such as PLANE_MODE or BAD_APN, dispatches dontCareAndExit straight away. For
 * CHECK_PROBES_KO and NO_NETWORK, a host that has not started shows nothing and dispatches no
 * event, unlike the parent.
 */
package com.welvelia.android.appliscope.init;

import android.view.View;
import android.view.View.OnClickListener;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.appmanager.modules.NetworkModuleCheck;

public class PreliminaryErrorHandler extends NetworkErrorHandler {

    private static final String TAG = PreliminaryErrorHandler.class.getSimpleName();

    /**
     * The parent constructor stores host and presenter and captures the host's activity, which the
     * MOBILE_DATA_KO button finishes.
     */
    public PreliminaryErrorHandler(final AppManagerModule host, final ApplicationManager presenter) {
        super(host, presenter);
    }

    @Override
    public final void onProbeError(final ProbeError error, final Object... params) {
        // No case calls super.onProbeError; every response used during the preliminary check is
        // defined again here.
        switch (error) {

            // Recharge dispatches mobileDataKoAndLaunchMonCompte and finishes the stored activity,
            // the same as the parent.
            case MOBILE_DATA_KO:
                //Show mobile data KO message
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

            // Same buttons as the parent: switch to 3G, or request the Wi-Fi settings and finish
            // the host's current activity.
            case WIFI_CHECK_PROBES_KO:
                //Show WIFI check probe KO message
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

            // When the host has not started, neither a message nor a presenter event is produced
            // for this error.
            case CHECK_PROBES_KO:

                //Show check probe KO message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_checkprobes_other);
                } else {
                    //Inhibe
                }
                break;

            // Unlike CHECK_PROBES_KO and NO_NETWORK, the not-started branch here still dispatches
            // dontCareAndExit.
            case NO_NETWORK_PLANE_MODE:

                //Show No network plane mode message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_no_net_plane_mode);
                } else {
                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                }
                break;

            case NO_NETWORK:

                //No network message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_no_network);
                } else {
                    //Inhibe
                }
                break;

            // The two Wi-Fi disconnect errors show their message whether or not the host has
            // started.
            case ERROR_DISCONNECTING_WIFI:

                //Error disconnecting WIFI message
                host.showErrorMessage(R.string.event_cannot_disconnect);
                break;

            case SWITCH_ERROR_DISCONNECTING_WIFI:

                //Error disconnecting WIFI and switching on 3G message
                host.showErrorMessage(R.string.event_switch_cannot_disconnect);
                break;

            case IS_ON_ROAMING_AND_DATA_DISABLED:

                //Displays the data in roaming is disabled message
                if (host.isStarted()) {
                    host.showErrorMessage(R.string.event_roaming);
                } else {
                    presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                }
                break;

            // Continue dispatches dontCareAndExit, and Quit uses the finish listener, as in the
            // parent.
            case MOBILE_CHECK_PROBES_KO:

                //Show mobile probe KO error message
                host.showTwoButtonDialog(R.string.app_name,
                        R.string.event_checkprobes_mobile,
                        R.string.init_btn_continue,
                        new OnClickListener() {
                            @Override
                            public final void onClick(final View v) {
                                presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                            }
                        },
                        R.string.init_btn_quit, host.getFinishListener());
                break;

            // Reached by errors the parent answers with a message or dialog, for example
            // PLANE_MODE, NOT_SFR_SIM, BAD_APN, AGS_FETCH_ERROR and NEED_TO_SWITCH_TO_3G. Here
            // they end the check with dontCareAndExit and show nothing.
            default:
                presenter.dispatchEvent(NetworkModuleCheck.dontCareAndExit);
                break;
        }
    }
}
