package com.welvelia.android.appliscope.model;

import java.io.Serializable;

/**
 * Every string field starts empty and size starts at 0. Serializable, so it can be stored or
 * passed whole.
 */
public class Attachment implements Serializable {
    private static final String TAG = Attachment.class.getSimpleName();
    private String url = "";
    private String mimeType = "";
    private long size = 0;
    private String thumbnailUrl = "";
    private String caption = "";

    public final String getUrl() {
        return this.url;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final String getCaption() {
        return this.caption;
    }

    /**
     * Always empty, so logs show no field values.
     */
    public String toString() {
        return "";
    }
}
