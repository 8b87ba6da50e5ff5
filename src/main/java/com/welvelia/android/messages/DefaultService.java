/*
 * Declares DefaultService as a final subclass of Analytics that adds no members of its own.
 */
package com.welvelia.android.messages;

import com.welvelia.android.nav.tracking.Analytics;

public final class DefaultService extends Analytics {
}
