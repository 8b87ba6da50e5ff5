/*
 * Reports a download to the web service by opening a path of the form "<value>/download" through
 * the HttpClient taken from the application and reading the response. The result is discarded, and
 * any IOException, including one raised for a non-200 status, ends the attempt silently.
 */
package com.welvelia.android.appliscope.network;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.AppInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

public class DownloadReporter {
    private static final String TAG = DownloadReporter.class.getSimpleName();

    private HttpClient service;

    public DownloadReporter(SFRAppliScopeApplication application) {
        this.service = application.getPreferences();
    }

    /**
     * A null connection skips the request. Otherwise the body is read only to complete the
     * exchange, and the finally block disconnects whether or not the status check throws.
     */
    private void sendRequest(String wsPath) {
        try {
            HttpURLConnection connection = this.service.open(wsPath);
            if (connection != null) {
                try {
                    int httpCode = connection.getResponseCode();
                    if (httpCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("Received NOK code from WebService : " + httpCode);
                    }
                    HttpClient.readStream(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
        }
    }

    public final void reportDownload(AppInfo appInfo) {
        // The path prefix is the string form of the info's category, so a category of 7 gives the
        // path "7/download".
        this.sendRequest(new StringBuilder(String.valueOf(appInfo.getCategory())).append("/").append(
                "download").toString());
    }

    public final void reportDownload(String appId) {
        this.sendRequest(new StringBuilder(String.valueOf(appId)).append("/").append("download").toString());
    }
}
