package com.welvelia.android.sea.initapp.service.data;

import com.welvelia.android.sea.initapp.service.data.model.ServerMessage;

import java.util.HashMap;
import java.util.List;

/**
 * The server messages of an init-app response, by key.
 */
public final class MessageList {

    public static final class MessageMap extends HashMap<String, String> {
    }

    private final MessageMap entries = new MessageMap();

    public MessageList(List<ServerMessage> messages) {
        for (ServerMessage m : messages) {
            entries.put(m.key, m.value);
        }
    }

    public MessageMap getEntries() {
        return entries;
    }
}
