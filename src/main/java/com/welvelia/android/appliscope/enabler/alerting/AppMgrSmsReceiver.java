/*
 * Reuses the SMS alert receiver unchanged under this app's package.
 */
package com.welvelia.android.appliscope.enabler.alerting;

import com.welvelia.android.alert.SmsAlertReceiver;

public class AppMgrSmsReceiver extends SmsAlertReceiver {

}
