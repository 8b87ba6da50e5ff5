/*
 * Wraps one non-cancelable MessageDialog, built once in the constructor from the host's activity,
 * and reuses it for every error. showError resets the title and buttons each time, then picks the
 * message from the error code.
 */
package com.welvelia.android.appliscope;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.theme.widget.MessageDialog;

public class ErrorDialogHelper {
	// Constants
	/** Logging TAG */
	@SuppressWarnings("unused")
	private static final String TAG = ErrorDialogHelper.class.getSimpleName();
	
	// Variables
	protected final Activity activity;
	
	/** Error dialog */
	protected MessageDialog dialog = null;
	
	public final void showError(final int code, final String errorText) {
		if (dialog != null) {
			dialog.setTitle(R.string.error_title);
			dialog.setNegativeButton(0, null);
			dialog.setPositiveButton(R.string.theme_btn_ok, new View.OnClickListener() {
	        	/**
	        	 * {@inheritDoc}
	        	 */
				@Override
				public final void onClick(final View view) {
					dialog.dismiss();
				}
	        });
			// A code of -1, or a null text with any other code, gives the service-unavailable
			// message, and -2 gives the insert-storage-card message. For example, showError(5,
			// null) shows service-unavailable, showError(5, "x") shows x, and showError(-2, "x")
			// ignores the text.
			switch (code) {
			case -1:
				dialog.setMessage(R.string.error_service_indisponible);
				break;
			case -2:
				dialog.setMessage(R.string.file_insert_sdcard);
				break;
			default:
				if (errorText == null) {
					dialog.setMessage(R.string.error_service_indisponible);
				} else {
					dialog.setMessageText(errorText);
				}
				break;
			}
			dialog.show();
		}
	}
	
	/**
	 * The dialog takes the activity as its context, so activityHoster must already return its
	 * activity when this runs.
	 */
	public ErrorDialogHelper(final ActivityHost activityHoster) {
		activity = activityHoster.getActivity();
		
		// Prepare Error dialog
		this.dialog = new MessageDialog(activity);
		dialog.setTitle(R.string.error_title);
		dialog.setMessageText("");
		dialog.applyDefaults();
		dialog.setCancelable(false);
		dialog.setNegativeButton(0, null);
		dialog.setPositiveButton(R.string.theme_btn_ok, new View.OnClickListener() {
        	/**
        	 * {@inheritDoc}
        	 */
			@Override
			public final void onClick(final View view) {
				dialog.dismiss();
			}
        });
	}
	
}
