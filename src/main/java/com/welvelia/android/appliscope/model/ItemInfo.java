/*
 * Identity contract for items: id, name, version and source strings, with only the id settable
 * through it.
 */
package com.welvelia.android.appliscope.model;

import java.io.Serializable;

public interface ItemInfo extends Serializable {
    void setItemId(String itemId);

    String getItemId();

    String getItemName();

    String getItemVersion();

    String getItemSource();
}
