/*
 * Turns a pushed alert into an app-specific popup and a status bar notification. showNotification
 * takes the app ID from the last path segment of the alert URL and keeps the alert fields in
 * instance state. If the catalog's current app already has that ID, the alert shows at once;
 * otherwise a one-shot listener is registered and the catalog is asked to load the app.
 * showAppAlert writes the app details into the extras and passes them to the dialog path, which
 * the "PNP" preference can turn off. It then posts a notification once a thumbnail bitmap is
 * available. Because these fields are shared, a newer alert arriving before a load finishes
 * replaces the older alert's data.
 */
package com.welvelia.android.appliscope.enabler.alerting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.cache.AppCatalog;
import com.welvelia.android.appliscope.cache.ThumbnailCache;
import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.AppListListenerAdapter;
import com.welvelia.android.identity.PrefsHelper;
import com.welvelia.android.manager.alerting.AlertingModule;
import com.welvelia.android.nav.tracking.Analytics;

public class AppMgrAlertService extends AlertingModule {

	private static final String TAG = AppMgrAlertService.class.getSimpleName();
	private String appId;
	private Bundle extras;
	private String alertId;
	private String alertUrl;
	private String alertMessage;
	private long alertTime;
	/**
	 * Listener waiting for the app named by appId. At most one is registered, because
	 * showNotification removes any previous one before adding the next.
	 */
	private AlertListener pendingListener;
	private AppCatalog appCatalog;
	private String soundName;

	private final class AlertListener extends AppListListenerAdapter {

		/**
		 * Called for every catalog change. It acts only when the item ID equals appId and the item
		 * source is not empty, then unregisters itself so the alert is shown once.
		 */
		@Override
		public void onAppInfoChanged(AppInfo info) {
			// Found the application
			if (info.getItemId().equals(appId) && !"".equals(info.getItemSource())) {
				showAppAlert(info);
				appCatalog.removeListener(pendingListener);
				pendingListener = null;
			}
		}

	};

	public AppMgrAlertService() {
		super(R.drawable.appliscope_notification);
	}

	@Override
	protected final String getAppName() {
		return getString(R.string.app_name);

	}

	@Override
	protected final void showAlertDialog(String url, String id, String message, Bundle extras, long time) {
		// The "PNP" preference defaults to true when unset. Turning it off suppresses only the
		// popup; showAppAlert still posts the notification.
		if (PrefsHelper.getBoolean(this, "PNP", true)) {
			super.showAlertDialog(url, id, message, extras, time);
		}
	}

	@Override
	protected final void showNotification(final String id, String message, String url, Bundle extras, String sound, long time) {
		Analytics.logAction(getApplication(), "push_received", id);
		// Example: ".../app/1234" gives idx at the last slash and appId "1234". A URL with no
		// slash gives idx -1, so the whole URL becomes the ID.
		final int idx = url.lastIndexOf("/");
		appId = url.substring(idx + 1);

		// Null extras are replaced with an empty Bundle because showAppAlert writes into
		// this.extras without checking.
		if (extras != null) {
			this.extras = extras;
		} else {
			this.extras = new Bundle();
		}

		alertId = id;
		alertUrl = url;
		alertMessage = message;
		alertTime = time;
		soundName = sound;

		appCatalog = ((SFRAppliScopeApplication) getApplication()).getDataManager();
		final AppInfo appInfo = appCatalog.getCurrentApp();
		// Fast path: when the catalog's current app is the alerted one, no load or listener is
		// needed.
		if (appInfo != null && appInfo.getItemId().equals(appId)) {
			showAppAlert(appInfo);
		} else {
			if (pendingListener != null) {
				appCatalog.removeListener(pendingListener);
			}
			pendingListener = new AlertListener();
			appCatalog.addListener(pendingListener);
			// The result of this load arrives through AlertListener.onAppInfoChanged.
			appCatalog.loadApp(appId, 8);
		}

	}

	private void showAppAlert(final AppInfo info) {
		extras.putString("app_id", info.getItemId());
		// AppMgrAlertDialogActivity.createDialog reads these keys back. The item version value is
		// also the thumbnail URL loaded below.
		extras.putString("app_icon", info.getItemVersion());
		extras.putString("app_down", info.getUrl());
		extras.putString("app_message", alertMessage);
		extras.putString("app_package", info.getId());
		extras.putString("app_stat_url", info.getCategory());

		showAlertDialog(alertUrl, alertId, alertMessage, extras, alertTime);

		// Display an icon in the notifications bar
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		final Uri uri = Uri.parse(alertUrl);
		intent.setData(uri);
		// Pass to the intent the alert ID
		intent.putExtra("com.welvelia.android.applicationmanager.alert.id", alertId);
		// Forward the bundled data
		if (extras != null) {
			intent.putExtras(extras);
		}
		// requestCode is incremented for each notification. With flags 0, a PendingIntent with a
		// new request code is a separate one, so its extras are not merged into an earlier
		// notification's.
		final PendingIntent activity = PendingIntent.getActivity(this, requestCode
				++, intent, 0);

		final RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.notification);
		contentView.setTextViewText(R.id.notif_title, this.getString(R.string.app_name));
		contentView.setTextViewText(R.id.notif_text, alertMessage);
		// The notification is posted only when a non-null bitmap is available, either returned
		// directly or passed to the callback. If no thumbnail ever loads, nothing is posted.
		Bitmap bitmap = ThumbnailCache.getInstance((SFRAppliScopeApplication) getApplication()).loadThumbnail(info.getItemVersion(), alertId, new ThumbnailCache.Callback() {
			@Override
			public void onBitmapLoaded(Bitmap result, String thumbnailUrl) {
				if (result != null) {
					contentView.setImageViewBitmap(R.id.notif_icon, result);
					postNotification(contentView, activity);
				}
			}
		}, 8);

		if (bitmap != null) {
			contentView.setImageViewBitmap(R.id.notif_icon, bitmap);
			postNotification(contentView, activity);
		}
	}

	final void postNotification(RemoteViews contentView, PendingIntent contentIntent) {
		// notify is keyed by the inherited notificationId, so posting with an ID already on screen
		// replaces that notification instead of adding one.
		final Notification note = new Notification(icon, alertMessage,
				System.currentTimeMillis());
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		// getSoundUri here returns null for every name, so any sound name leads to the default
		// sound. Without a sound name the note only vibrates.
		if (soundName != null) {
			note.sound = getSoundUri(soundName);
			if (note.sound == null) {
				note.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		note.contentView = contentView;
		note.contentIntent = contentIntent;
		Analytics.logAction(getApplication(), "push_notification", null);
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, note);
	}

	@Override
	protected final Uri getSoundUri(final String name) {
		// Both branches return null, which makes postNotification fall back to the default sound.
		if (name.equals("default")) {
			return null;

		} else {
			return null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns the base class's restart mode unchanged.
		final int rc = super.onStartCommand(intent, flags, startId);
		return rc;
	}

	
}
