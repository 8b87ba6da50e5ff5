package com.welvelia.android.sea.init.data.model;

import com.welvelia.android.sea.initapp.service.data.model.CompatibilityInfo;
import com.welvelia.android.sea.initapp.service.data.model.NpsLimit;
import com.welvelia.android.sea.initapp.service.data.model.ServerMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed init-app response. status and serverMessages are never null; the other parts are
 * null when the server did not send them.
 */
public final class InitAppResponse {

    /**
     * Outcome of the call: a null value means success, any value a failure ("-1" also drops the
     * stored sessions).
     */
    public static final class Status {
        public String value;
    }

    /**
     * One application promoted by the server.
     */
    public static final class AppEntry {
        public String id;
        public String type;
        public String flags;
        public String action;
        public String packageName;
        public String url;
        public String iconUrl;
        public String title;
        public String version;
        public String description;
    }

    public final Status status = new Status();
    public CompatibilityInfo compatibility;
    public final List<ServerMessage> serverMessages = new ArrayList<ServerMessage>();
    public String messagesUrl;
    public List<ServerMessage> messages;
    public List<NpsLimit> npsLimits;
    public List<AppEntry> applications;
    /**
     * Server clock in epoch seconds, 0 when not sent.
     */
    public long serverTime;
    /**
     * Device clock in epoch seconds when the response was parsed.
     */
    public long localTime;
}
