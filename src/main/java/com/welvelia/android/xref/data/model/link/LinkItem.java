package com.welvelia.android.xref.data.model.link;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A link to another application of the operator: its title and subtitle, its icon, the web address
 * to open, and the target that launches it when installed (an intent action, or
 * "p...=package--...=activity").
 */
public final class LinkItem {

    private final String id;
    private final String title;
    private final String subtitle;
    private final Drawable icon;
    private final Uri uri;
    private final String target;

    public LinkItem(String id, String title, String subtitle, Drawable icon, Uri uri, String target) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.uri = uri;
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTarget() {
        return target;
    }
}
