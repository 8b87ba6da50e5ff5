package com.welvelia.android.sea.initapp.data.channel;

/**
 * A SEA alert channel and whether the device is subscribed to it.
 */
public final class Channel {
    public final String keyword;
    public boolean subscribed;
    public final String name;
    public final String description;
    public final boolean optinMode;

    public Channel(String keyword, boolean subscribed, String name, String description, boolean optinMode) {
        this.keyword = keyword;
        this.subscribed = subscribed;
        this.name = name;
        this.description = description;
        this.optinMode = optinMode;
    }
}
