/*
 * Reuses the push library's alert receiver unchanged under this app's package.
 */
package com.welvelia.android.appliscope.enabler.alerting;

import com.welvelia.android.push.AlertReceiver;

public class AppMgrIpAlertReceiver extends AlertReceiver {

}
