package com.welvelia.android.telephony.sms;

import android.telephony.SmsMessage;

/**
 * A received SMS read from its PDU.
 */
public final class SmsPdu {

	private final SmsMessage message;

	private SmsPdu(SmsMessage message) {
		this.message = message;
	}

	@SuppressWarnings("deprecation")
	public static SmsPdu fromPdu(byte[] pdu) {
		return new SmsPdu(SmsMessage.createFromPdu(pdu));
	}

	public String getOriginatingAddress() {
		return message.getOriginatingAddress();
	}

	public byte[] getUserData() {
		return message.getUserData();
	}

	public String getMessageBody() {
		return message.getMessageBody();
	}
}
