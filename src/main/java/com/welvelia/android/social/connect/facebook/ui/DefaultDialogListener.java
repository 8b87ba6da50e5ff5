/*
 * Turns Facebook dialog results into feedback in the activity it was built with. onComplete maps
 * the facebook.dialog.action code in the result bundle to a toast, onError opens a themed dialog
 * with a fixed failure message and an OK button that dismisses it, and onCancel does nothing. Each
 * callback first fetches the activity from a SoftReference and does nothing once it has been
 * cleared.
 */
package com.welvelia.android.social.connect.facebook.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvelia.android.social.ResourceIds.Drawables;
import com.welvelia.android.social.ResourceIds.Strings;
import com.welvelia.android.api.error.CodedError;
import com.welvelia.android.social.connect.facebook.FacebookConnector;
import com.welvelia.android.theme.widget.ThemedDialog;
import com.welvelia.android.theme.widget.Toaster;

import java.lang.ref.SoftReference;

/**
 * Default callback handling the basic actions the application should react
 * to
 * 
 */
public class DefaultDialogListener implements FacebookConnector.Listener {

	/**
	 * Logger tag
	 */
	private static final String TAG = DefaultDialogListener.class.getSimpleName();

	/**
	 * the context
	 */
	protected SoftReference<Activity> activityRef;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            the activity showing the messages
	 */
	public DefaultDialogListener(Activity context) {
		// The soft reference lets the activity be reclaimed while the listener is still held, and
		// the callbacks then show nothing.
		this.activityRef = new SoftReference<Activity>(context);
	}

	@Override
	public void onComplete(Bundle values) {
		Activity context = null;
		if (activityRef != null) {
			context = activityRef.get();
		}
		if (context != null) {
			// The connector sets 1 after a new login is saved and 3 when the redirect carries no
			// token, and LoginDialog sets 2 after logout; a missing key reads as 0 and falls to
			// default.
			int action = values.getInt("facebook.dialog.action");
			switch (action) {
			case 1:
				Toaster.makeText(context, Strings.successMessage, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// A post_id in the redirect parameters counts as a published post; without it the
				// post is reported as cancelled.
				String postId = values.getString("post_id");
				if (postId != null) {
					Toaster.makeText(context, Strings.postedMessage, Toast.LENGTH_SHORT).show();
				} else {
					Toaster.makeText(context, Strings.postCancelledMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Toaster.makeText(context, Strings.disconnectedMessage, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onError(CodedError error) {
		Activity activity = null;

		if (activityRef != null) {
			activity = activityRef.get();
		}

		if (activity != null) {
			final ThemedDialog dialog = new ThemedDialog(activity);
			dialog.setTitle(Strings.dialogTitle);
			int icon = Drawables.drawableIcon;
			dialog.hideProgress();
			dialog.setPositiveButton(Strings.okButtonLabel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Every error shows this same message; the CodedError's own details are not displayed.
			dialog.setMessage(Strings.connectionFailedMessage);
			dialog.show();
		}
	}

	@Override
	public void onCancel() {
	}

}
