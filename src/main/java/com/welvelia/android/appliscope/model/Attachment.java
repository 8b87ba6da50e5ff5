/*
 * Value holder for a titled entry with a link, a date and two forms of description; AttachmentList
 * stores these, and listeners receive them as attachment and update results.
 */
package com.welvelia.android.appliscope.model;

import java.io.Serializable;

/**
 * Every string field starts empty and date starts at 0. Serializable, so it can be stored or
 * passed whole.
 */
public class Attachment implements Serializable {
    private static final String TAG = Attachment.class.getSimpleName();
    private String title = "";
    private String link = "";
    /**
     * Callers decide the unit of date; nothing here reads or converts it.
     */
    private long date = 0;
    private String description = "";
    /**
     * Kept apart from description: setting one does not change the other, so callers choose which
     * form to show.
     */
    private String htmlDescription = "";

    public final String getTitle() {
        return this.title;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final long getDate() {
        return this.date;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
    }

    public final String getHtmlDescription() {
        return this.htmlDescription;
    }

    public String toString() {
        return "";
    }
}
