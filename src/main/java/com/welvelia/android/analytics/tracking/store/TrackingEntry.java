/*
 * Declares read access to an entry's action, value and label.
 */
package com.welvelia.android.analytics.tracking.store;

public interface TrackingEntry {

    public String getAction();

    public String getValue();

    public String getLabel();
}
