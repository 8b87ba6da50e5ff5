/*
 * Base service that turns an alert intent into a shown alert. It validates the extras and skips
 * alerts already handled by recording each alert id in a private preferences file. It then either
 * shows the inline message or first fetches a JSON payload from a remote URL on a background
 * thread. Showing an alert starts a dialog activity and posts one notification under a fixed id,
 * so each new alert replaces the previous notification. Subclasses supply the icon, the app name,
 * the sound lookup and the two switches that gate alerting and push-IP intents.
 */
package com.welvelia.android.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.welvelia.android.http.AdException;
import com.welvelia.android.http.HttpClient;
import com.welvelia.android.http.NetworkPolicy;

public abstract class AlertService extends Service {

	/**
	 * Derived from the class object's hash, so it stays fixed for the process and is shared by
	 * showNotification and cancelNotification.
	 */
	public static final int notificationId = AlertService.class.hashCode();

	/**
	 * Incremented for every notification so each PendingIntent gets its own request code and is
	 * not matched to an earlier one carrying different extras.
	 */
	protected static int requestCode = 0;

	protected final int icon;

	public AlertService(final int icon) {
		this.icon = icon;
	}

	protected abstract String getAppName();

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		handleAlertIntent(intent);
	}

	/**
	 * START_NOT_STICKY keeps the system from restarting the service with a null intent after
	 * killing it; overriding this method also stops the platform from calling onStart a second
	 * time.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		handleAlertIntent(intent);
		return START_NOT_STICKY;
	}

	private boolean handleAlertIntent(final Intent intent) {
		if (isAlertingAllowed(this)) {
			// A valid intent carries an id, a uri, and a message or a remote URL; an intent
			// failing this check is dropped.
			final boolean isValid = intent.hasExtra("com.welvelia.android.applicationmanager.alert.id")
					&& (intent.hasExtra("com.welvelia.android.applicationmanager.alert.message")
							|| intent.hasExtra("com.welvelia.android.applicationmanager.alert.remote_url"))
							&& intent.hasExtra("com.welvelia.android.applicationmanager.alert.uri");

			if (isValid) {
				final String alertId = intent
						.getStringExtra("com.welvelia.android.applicationmanager.alert.id"),
						message = intent.getStringExtra("com.welvelia.android.applicationmanager.alert.message"),
						remoteUrl = intent
								.getStringExtra("com.welvelia.android.applicationmanager.alert.remote_url"),
						uri = intent.getStringExtra("com.welvelia.android.applicationmanager.alert.uri");

				final Bundle extras = intent.getBundleExtra("com.welvelia.android.applicationmanager.alert.extras");
				final String sound = intent.getStringExtra("com.welvelia.android.applicationmanager.alert.sound");
				final long endTime = intent.getLongExtra("com.welvelia.android.applicationmanager.alert.end_time", 0L);
				final boolean isPushIp = intent.getBooleanExtra("com.welvelia.android.applicationmanager.alert.push_ip",
						false);

				// An intent marked push_ip is skipped entirely when push-IP is enabled, yet it is
				// still reported as valid.
				if (!isPushIp || !isPushIpEnabled(this)) {
					final SharedPreferences prefs = getSharedPreferences(
							"com.welvelia.android.applicationmanager.prefs.alerting.processed", MODE_PRIVATE);

					// The id is recorded with the current time before anything is shown, so a
					// repeated delivery of the same alert is ignored even while a remote fetch is
					// still running.
					if (!prefs.contains(alertId)) {
						prefs.edit().putLong(alertId, System.currentTimeMillis()).commit();
						// Inline text takes priority; the remote fetch runs only when there is no
						// message and a remote URL is present.
						if (message != null || remoteUrl == null) {
							showNotification(alertId, message, uri, extras, sound, endTime);
						} else {
							new Thread() {
								@Override
								public void run() {
									final HttpClient http = new HttpClient(AlertService.this);
									final NetworkPolicy policy = new NetworkPolicy();

									try {
										String response = http.getText(remoteUrl, policy);

										// Retry once when the first response is not a JSON object.
										if (response == null || response.equals("") || !response.startsWith("{")) {
											policy.prepareRetry();
											response = http.getText(remoteUrl, policy);
										}

										// After the possible retry, only a body starting with '{'
										// is parsed; otherwise nothing is shown and the id stays
										// recorded.
										if (response != null && !response.equals("") && response.startsWith("{")) {
											final AlertMessage localAlert = new AlertMessage(response.trim());
											// Only the fetched message text is used; the uri,
											// extras, sound and end time still come from the
											// original intent.
											showNotification(alertId, localAlert.getMessage(), uri, extras, sound, endTime);
										}
									} catch (final AdException e) {
										// Clearing the id on a failed fetch or parse lets a later
										// delivery of the same alert try again.
										prefs.edit().remove(alertId).commit();
									} catch (final AlertException e) {
										prefs.edit().remove(alertId).commit();
									}
								}
							}.start();
						}
					}
				}
			}

			return isValid;
		}

		return false;
	}

	protected abstract boolean isPushIpEnabled(Context c);

	protected abstract boolean isAlertingAllowed(Context c);

	protected abstract Uri getSoundUri(final String sound);

	protected void showNotification(final String alertId, final String message,
			final String uri, final Bundle extras, final String sound, final long endTime) {
		// Starts the dialog activity before posting the notification, so each alert produces both.
		showAlertDialog(uri, alertId, message, extras, endTime);

		final Intent details = new Intent("android.intent.action.VIEW");

		details.setData(Uri.parse(uri));
		details.putExtra("com.welvelia.android.applicationmanager.alert.id", alertId);

		if (extras != null) {
			details.putExtras(extras);
		}

		// The post-increment gives the first alert request code 0, the next 1, and so on.
		final PendingIntent intent = PendingIntent.getActivity(this, requestCode++, details, 0);
		final Notification notification = new Notification(this.icon, message, System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// A named sound is looked up by the subclass, and the default sound is used if it yields
		// no URI; with no sound name, the notification only vibrates.
		if (sound != null) {
			notification.sound = getSoundUri(sound);

			if (notification.sound == null) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}

		// Posting under the fixed notificationId replaces any earlier alert notification.
		notification.setLatestEventInfo(this, getAppName(), message, intent);
		((NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE)).notify(notificationId,
				notification);
	}

	/**
	 * Cancels the alert notification.
	 */
	public static void cancelNotification(final Context context) {
		((NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE))
				.cancel(notificationId);
	}

	/**
	 * The dialog intent carries the message, uri, extras and end time but not the sound.
	 */
	protected void showAlertDialog(final String uri, final String alertId, final String alertMessage,
			final Bundle extras, final long endTime) {
		final Intent detailsStandard = new Intent("com.welvelia.android.applicationmanager.ALERT_DIALOG");

		detailsStandard.setData(Uri.parse(uri));
		detailsStandard.putExtra("com.welvelia.android.applicationmanager.alert.id", alertId);
		detailsStandard.putExtra("com.welvelia.android.applicationmanager.alert.message", alertMessage);
		detailsStandard.putExtra("com.welvelia.android.applicationmanager.alert.uri", uri);
		detailsStandard.putExtra("com.welvelia.android.applicationmanager.alert.extras", extras);
		detailsStandard.putExtra("com.welvelia.android.applicationmanager.alert.end_time", endTime);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
		// not from an activity.
		detailsStandard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(detailsStandard);
	}

}
