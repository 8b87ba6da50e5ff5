package com.welvelia.android.sea.initapp.service.data.model;

/**
 * A keyed text sent by the server.
 */
public final class ServerMessage {
    public final String key;
    public final String value;

    public ServerMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
