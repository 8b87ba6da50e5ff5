package com.welvelia.android.module.listener;

import com.welvelia.android.module.EventType;
import com.welvelia.android.appmanager.modules.NetworkModuleCheck;

/**
 * Module's listener to listen to network probe failure events.
 * Use this listener for processing errors caused during network check.
 * Note that the user must listen to {@link #onProbeError(ProbeError, Object...)} for all
 * probes errors the connection module can fire.
 */
public abstract class ProbeCheckListener extends DefaultModuleListener {

    /**
     * Each value has exactly one NetworkModuleCheck event mapped to it in onEvent. A new value
     * needs a matching branch there or it is never reported.
     */
    public enum ProbeError {
        CHECK_PROBES_KO,
        MOBILE_CHECK_PROBES_KO,
        WIFI_CHECK_PROBES_KO,
        TELEPHONY_NOT_SUPPORTED,
        PLANE_MODE,
        SRR_SIM,
        NOT_SFR_SIM,
        IS_NOT_UNDER_GSM_COVERAGE,
        NEED_TO_SWITCH_TO_3G,
        CAN_T_SWITCH_TO_3G,
        NO_NETWORK_PLANE_MODE,
        NO_NETWORK,
        IS_ON_ROAMING_AND_DATA_DISABLED,
        BAD_APN,
        MOBILE_DATA_KO,
        AGS_FETCH_ERROR,
        ERROR_DISCONNECTING_WIFI,
        SWITCH_ERROR_DISCONNECTING_WIFI,
        INSUFFICIENT_BEARER
    }


    /**
     * Called when there is an error while checking network.
     */
    public abstract void onProbeError(ProbeError type, Object... data);

    /**
     * Final, so subclasses see probe errors only through onProbeError. Events are compared by
     * reference to the NetworkModuleCheck constants, and any unmatched event is dropped silently.
     */
    @Override
    public final void onEvent(EventType event, Object... data) {
        if (NetworkModuleCheck.checkProbesKo == event) {
            // The received array is handed on as the varargs array itself, so onProbeError gets the
            // same elements the module sent, and none when the module sent none.
            onProbeError(ProbeError.CHECK_PROBES_KO, data);
        } else if (NetworkModuleCheck.mobileCheckProbesKo == event) {
            onProbeError(ProbeError.MOBILE_CHECK_PROBES_KO, data);
        } else if (NetworkModuleCheck.telephonyNotSupported == event) {
            onProbeError(ProbeError.TELEPHONY_NOT_SUPPORTED, data);
        } else if (NetworkModuleCheck.planeMode == event) {
            onProbeError(ProbeError.PLANE_MODE, data);
        } else if (NetworkModuleCheck.partnerSim == event) {
            onProbeError(ProbeError.SRR_SIM, data);
        } else if (NetworkModuleCheck.notHomeOperatorSim == event) {
            onProbeError(ProbeError.NOT_SFR_SIM, data);
        } else if (NetworkModuleCheck.notUnderGsmCoverage == event) {
            onProbeError(ProbeError.IS_NOT_UNDER_GSM_COVERAGE, data);
        } else if (NetworkModuleCheck.needSwitchTo3g == event) {
            onProbeError(ProbeError.NEED_TO_SWITCH_TO_3G, data);
        } else if (NetworkModuleCheck.cantSwitchTo3g == event) {
            onProbeError(ProbeError.CAN_T_SWITCH_TO_3G, data);
        } else if (NetworkModuleCheck.noNetworkPlaneMode == event) {
            onProbeError(ProbeError.NO_NETWORK_PLANE_MODE, data);
        } else if (NetworkModuleCheck.noNetwork == event) {
            onProbeError(ProbeError.NO_NETWORK, data);
        } else if (NetworkModuleCheck.roamingAndDataDisabled == event) {
            onProbeError(ProbeError.IS_ON_ROAMING_AND_DATA_DISABLED, data);
        } else if (NetworkModuleCheck.badApn == event) {
            onProbeError(ProbeError.BAD_APN, data);
        } else if (NetworkModuleCheck.mobileDataKo == event) {
            onProbeError(ProbeError.MOBILE_DATA_KO, data);
        } else if (NetworkModuleCheck.agsFetchError == event) {
            onProbeError(ProbeError.AGS_FETCH_ERROR, data);
        } else if (NetworkModuleCheck.wifiCheckProbesKo  == event) {
            onProbeError(ProbeError.WIFI_CHECK_PROBES_KO, data);
        } else if (NetworkModuleCheck.errorDisconnectingWifi  == event) {
            onProbeError(ProbeError.ERROR_DISCONNECTING_WIFI, data);
        } else if (NetworkModuleCheck.switchErrorDisconnectingWifi  == event) {
            onProbeError(ProbeError.SWITCH_ERROR_DISCONNECTING_WIFI, data);
        } else if ( NetworkModuleCheck.insufficientBearer == event ){
            onProbeError(ProbeError.INSUFFICIENT_BEARER, data);
        }

    }

}
