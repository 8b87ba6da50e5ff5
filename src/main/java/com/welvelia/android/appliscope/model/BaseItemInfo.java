/*
 * Common base for items identified by id, name, version and source strings; subclasses read these
 * protected fields directly in their equals and isComplete.
 */
package com.welvelia.android.appliscope.model;

import android.text.TextUtils;

public abstract class BaseItemInfo implements ItemInfo {
    /**
     * All four start as empty text, but the setters store null as given.
     */
    protected String itemId = "";
    protected String itemName = "";
    protected String itemVersion = "";
    protected String itemSource = "";

    public final boolean hasRequiredFields()
    {
        // TextUtils.isEmpty treats null and empty text alike, so either one fails the check;
        // version and source are not required here.
        if (!TextUtils.isEmpty(this.itemId) && !TextUtils.isEmpty(this.itemName)) {
            return true;
        } else {
            return false;
        }
    }

    public final void setItemId(String s)
    {
        itemId = s;
    }

    public final void setItemName(String s)
    {
        itemName = s;
    }

    public final void setItemVersion(String s)
    {
        itemVersion = s;
    }

    public final void setItemSource(String s)
    {
        itemSource = s;
    }

    public final String getItemId()
    {
        return itemId;
    }

    public final String getItemName()
    {
        return itemName;
    }

    public final String getItemVersion()
    {
        return itemVersion;
    }

    public final String getItemSource()
    {
        return itemSource;
    }
}
