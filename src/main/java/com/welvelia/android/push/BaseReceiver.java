package com.welvelia.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push platform's broadcasts: a registration answer goes to the registration
 * service, a pushed message to handleAlert.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			RegistrationService.startWithWakeLock(context, intent);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			handleAlert(context, intent);
		}
	}

	protected abstract void handleAlert(Context context, Intent intent);
}
