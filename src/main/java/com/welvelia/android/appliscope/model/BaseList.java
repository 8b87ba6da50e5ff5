/*
 * Keeps a shared list that subclasses fill in pages and read back as typed arrays, guarding it
 * with the list's own monitor. The ordered and modified flags describe the latest addItems call,
 * and clear resets them.
 */
package com.welvelia.android.appliscope.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BaseList {
    private static final String TAG = BaseList.class.getSimpleName();
    private boolean ordered = false;
    private boolean modified = false;
    private List<Object> items = new LinkedList();

    protected final synchronized boolean addItems(Object[] items, int offset, boolean ordered) {
        boolean removed = false;

        // Offset 0 means a first page, so old items are dropped before the batch goes in.
        if (offset == 0) {//Start over with an empty list
            this.clear();
        }

        this.ordered = ordered;
        modified = true;
        List<Object> collection = Arrays.asList(items);

        List<Object> list = this.items;
        // Items equal to incoming ones are removed first, matched with equals, and size is read
        // only afterwards because the removal shifts positions.
        synchronized (list) {
            //remove duplicated elements
            removed = list.removeAll(collection);
            // Example: 10 items held, 2 of them equal to incoming ones, offset 10: size becomes 8,
            // so the batch is appended at the end instead of inserted at 10.
            int size = this.size();

            //Insert the new elements at the offset, or append them
            if (offset < size) {
                list.addAll(offset, collection);
            } else {
                list.addAll(collection);
            }
        }
        return removed;
    }

    protected final <E> E[] toArray(E[] array) {
        Object[] arrayObject;
        synchronized (this.items) {
            arrayObject = this.items.toArray(array);
        }
        return (E[]) arrayObject;
    }

    public final void clear() {
        ordered = false;
        modified = false;
        synchronized (items) {
            items.clear();
        }
    }

    public final boolean isModified()
    {
        return this.modified;
    }

    public final int size()
    {
        synchronized (this.items) {
            return this.items.size();
        }
    }

    public final boolean isOrdered() {
        return this.ordered;
    }
}
