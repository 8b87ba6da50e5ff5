/*
 * Reuses the GCM registration manager unchanged under this app's package.
 */
package com.welvelia.android.appliscope.enabler.alerting;

import com.welvelia.android.push.GcmRegistrationManager;

public class AppMgrIpAlertService extends GcmRegistrationManager {

}
