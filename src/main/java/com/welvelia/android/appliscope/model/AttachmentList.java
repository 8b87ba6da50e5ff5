/*
 * BaseList of Attachment items; addAttachments passes offset 0, so each call replaces the whole
 * list instead of adding to it.
 */
package com.welvelia.android.appliscope.model;

public final class AttachmentList extends BaseList {

    public final void addAttachments(Attachment[] attachments) {
        super.addItems(attachments, 0, false);
    }

    public final Attachment[] getAttachments() {
        return super.toArray(new Attachment[super.size()]);
    }
}
