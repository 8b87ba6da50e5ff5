package com.welvelia.android.sea.initapp.data.url;

/**
 * URL formats of the init-app server, each taking the application id and version. Their base is
 * the system property "appliscope.server.url" (default http://localhost:8080), so a run can point
 * them at any server.
 */
public final class UrlFormats {

    private UrlFormats() {
    }

    /**
     * @param key "INITAPP_V2_URI" for the init-app call, "PSU" for the channel subscription
     */
    public static String get(String key) {
        String base = System.getProperty("appliscope.server.url", "http://localhost:8080");
        if ("PSU".equals(key)) {
            return base + "/psu/%s/%s";
        }
        return base + "/initapp/%s/%s";
    }
}
