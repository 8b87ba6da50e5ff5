/*
 * Handles data SMS broadcasts. Each PDU must contain a fixed header in its hex form, and the
 * sender then decides how the text is read. The text is parsed as an AlertMessage and forwarded as
 * an ALERT intent to this app's own service. A forwarded alert, or a payload that is not valid
 * JSON, stops the ordered broadcast from reaching other receivers.
 */
package com.welvelia.android.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvelia.android.telephony.sms.SmsPdu;

/**
 * Receives incoming alerting messages over SMS.
 */
public abstract class SmsAlertReceiver extends BroadcastReceiver {

	/**
	 * Senders are matched by exact string equality against both lists; a match in senderNumbers
	 * wins because it is checked second.
	 */
	private static final String[] dataPorts = {
		"1234"
	},
	senderNumbers = {
		"+33600000000"
	};

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals("android.intent.action.DATA_SMS_RECEIVED") && intent.hasExtra("pdus")) {
			final Object[] pdus = (Object[]) intent.getExtras().get("pdus");

			for (int i = 0; i < pdus.length; i++) {
				final byte[] pdu = (byte[]) pdus[i];

				// A PDU without the header ends the whole call, so later PDUs in the same
				// broadcast are not examined.
				if (!hasMagicHeader(pdu)) {
					return;
				}

				final SmsPdu msg = SmsPdu.fromPdu(pdu);
				final String sender = msg.getOriginatingAddress();
				String messageText = null;

				if (sender != null) {
					for (final String dataPort : dataPorts) {
						if (dataPort.equals(sender)) {
							// The raw user data is decoded with the platform default charset.
							messageText = new String(msg.getUserData());
							break;
						}
					}

					for (final String number : senderNumbers) {
						if (number.equals(sender)) {
							messageText = msg.getMessageBody();
							break;
						}
					}
				}

				if (messageText == null) {
					return;
				}
				
				try {
					final AlertMessage alert = new AlertMessage(messageText);
					final Intent alertIntent = new Intent("com.welvelia.android.applicationmanager.ALERT",
							Uri.parse(alert.getUri()));

					alertIntent.setPackage(context.getPackageName());
					alertIntent.putExtra("com.welvelia.android.applicationmanager.alert.id", alert.getAlertId());

					if (alert.hasMessage()) {
						alertIntent.putExtra("com.welvelia.android.applicationmanager.alert.message", alert.getMessage());
					} else {
						alertIntent.putExtra("com.welvelia.android.applicationmanager.alert.remote_url",
								alert.getRemoteUrl());
					}

					alertIntent.putExtra("com.welvelia.android.applicationmanager.alert.uri", alert.getUri());
					alertIntent.putExtra("com.welvelia.android.applicationmanager.alert.sound", alert.getSound());
					alertIntent.putExtra("com.welvelia.android.applicationmanager.alert.end_time", alert.getEndTime());

					context.startService(alertIntent);

					try {
						// Any exception from abortBroadcast is ignored, since the alert intent has
						// already been sent.
						abortBroadcast();
					} catch (final Exception e) {
					}
				} catch (final AlertException e) {
					// Only code 1, unparseable JSON, aborts the broadcast; codes 2 and 3 let other
					// receivers still see the message.
					switch (e.code) {
						case 1:
							// do nothing and abort
							try {
								abortBroadcast();
							} catch (final Exception ex) {
							}
							break;
					}
				}
			}

			return;
		}
	}

	private static boolean hasMagicHeader(final byte[] pduBytes) {
		try {
			String s = "";
			final String magicHeader = "06050426940000";

			if (pduBytes != null) {
				for (int i = 0; i < pduBytes.length; i++) {
					// Appends each byte as two lowercase hex digits. Adding 0x100 forces a leading
					// digit that substring(1) drops: byte 0x05 gives 105 and then 05, and byte -1
					// gives 255+256=511, hex 1ff, then ff.
					s += Integer.toString((pduBytes[i] & 0xFF) + 0x100, 16).substring(1);
				}
			}

			return s.contains(magicHeader);
		} catch (final Exception ex) {
		}

		return false;
	}

}
