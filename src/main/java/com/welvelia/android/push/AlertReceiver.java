/*
 * Turns a received alert broadcast into a service start. When the extras carry a "url", it copies
 * view, alert, url and sound into namespaced extras of an ALERT intent limited to this package. It
 * adds the parsed end time and a push_ip flag of true, starts the service, then tries to stop the
 * broadcast from reaching further receivers.
 */
package com.welvelia.android.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * <p>
 * Alert receiver
 * 
 */
public class AlertReceiver extends BaseReceiver {

	@Override
	protected final void handleAlert(final Context context, final Intent intent) {
		final Bundle bundle = intent.getExtras();
		final String uri = bundle.getString("url");
		if (uri != null) {
			final Intent alert = new Intent("com.welvelia.android.applicationmanager.ALERT", Uri.parse(uri));
			alert.setPackage(context.getPackageName());
			alert.putExtra("com.welvelia.android.applicationmanager.alert.id", bundle.getString("view"));
			alert.putExtra("com.welvelia.android.applicationmanager.alert.message", bundle.getString("alert"));
			alert.putExtra("com.welvelia.android.applicationmanager.alert.uri", bundle.getString("url"));
			alert.putExtra("com.welvelia.android.applicationmanager.alert.sound", bundle.getString("sound"));
			// The end time stays 0 when "endtime" is missing or not a number: "1500" gives 1500,
			// while "soon" gives 0.
			long endTime = 0;
			try {
				final String endtime = bundle.getString("endtime");
				if (endtime != null) {
					endTime = Long.parseLong(endtime);
				}
			} catch(NumberFormatException ex) {
				// invalid end time: keep 0
			}
			alert.putExtra("com.welvelia.android.applicationmanager.alert.end_time", endTime);
			alert.putExtra("com.welvelia.android.applicationmanager.alert.push_ip", true);
			context.startService(alert);
		}

		try {
			abortBroadcast();
		} catch (Exception ex) {
			// not an ordered broadcast
		}
	}

}
