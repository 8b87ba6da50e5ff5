/*
 * Maps a push registration error to a string from the host activity's resources and shows it in a
 * two-button dialog. Accept dispatches IP_PUSH_FAILED_CONTINUE to the presenter, and Quit uses the
 * host's finish listener.
 */
package com.welvelia.android.appliscope.init;

import android.view.View;
import android.view.View.OnClickListener;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.appmanager.modules.PushRegistrationModule;
import com.welvelia.android.module.listener.ActionResultListener;

/**
 * Push error handler.
 */
public class PushErrorHandler extends ActionResultListener {

    private static final String TAG = PushErrorHandler.class.getSimpleName();

    /**
     * Application manager.
     */
    protected final ApplicationManager presenter;
    /**
     * Module.
     */
    protected final AppManagerModule host;

    /**
     * Constructor.
     * @param host      Module.
     * @param presenter Application manager.
     */
    public PushErrorHandler(final AppManagerModule host, final ApplicationManager presenter) {
        this.host = host;
        this.presenter = presenter;
    }

    @Override
    public final void onActionResult(PushRegistrationModule.PushError result) {
        // The message stays null for a null result or any error outside the five compared below.
        String popUpMessage = null;

        // Comparing with == lets a null result fail every test without throwing.
        if (result == PushRegistrationModule.PushError.SERVICE_NOT_AVAILABLE_ON_DEVICE) {
            popUpMessage = host.getActivity().getResources().
                getString(R.string.pusherror_service_not_available_on_device);
        } else if (result == PushRegistrationModule.PushError.PHONE_REGISTRATION_ERROR) {
            popUpMessage = host.getActivity().getResources().
                getString(R.string.pusherror_phone_registration_error);
        } else if (result == PushRegistrationModule.PushError.SERVICE_NOT_AVAILABLE) {
            popUpMessage = host.getActivity().getResources().
                getString(R.string.pusherror_service_not_available);
        } else if (result == PushRegistrationModule.PushError.ACCOUNT_MISSING) {
            popUpMessage = host.getActivity().getResources().
                getString(R.string.pusherror_account_missing);
        } else if (result == PushRegistrationModule.PushError.AUTHENTICATION_FAILED) {
            popUpMessage = host.getActivity().getResources().
                getString(R.string.pusherror_authentication_failed);
        }

        // The dialog is shown for every result, including one that left popUpMessage null. Both
        // buttons are the same whatever the error.
        host.showTextDialog(R.string.app_name, popUpMessage,
            R.string.init_btn_accept, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.dispatchEvent(PushRegistrationModule.IP_PUSH_FAILED_CONTINUE);
                }
            }, R.string.init_btn_quit, host.getFinishListener());
    }
}
