package com.welvelia.android.sea.initapp.service.data;

import com.welvelia.android.sea.initapp.service.data.model.ServerMessage;

import java.util.List;

/**
 * The messages downloaded from the messages URL of an init-app response.
 */
public final class MessagesReceived {

    private final List<ServerMessage> items;

    public MessagesReceived(List<ServerMessage> items) {
        this.items = items;
    }

    public List<ServerMessage> getItems() {
        return items;
    }
}
