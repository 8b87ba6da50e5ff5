package com.welvelia.android.theme.links;

import com.welvelia.android.xref.data.model.link.LinkItem;

/**
 * Shows a list of links once they are loaded.
 */
public interface LinkItemsDisplay {

    void showItems(LinkItem[] items);
}
