/*
 * Fetches a path under a fixed base URL and parses the body as a JSON object. It throws
 * AdException when no connection is obtained, ErrorCodeException for any status other than 200,
 * and JSONException when the trimmed body is not an object.
 */
package com.welvelia.android.appliscope.network;

import com.welvelia.android.http.AdException;
import com.welvelia.android.http.HttpConnector;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call web service and return a JSONObject
 */
public class JsonWebService {
    private static final String TAG = JsonWebService.class.getSimpleName();

    private HttpConnector connector;


    public  JsonWebService(HttpConnector connector) {
        this.connector = connector;
    }

    public final JSONObject fetchJson(String url) throws JSONException, IOException, AdException, ErrorCodeException {
        HttpURLConnection connection = null;
        // Callers pass paths that begin with "/", and these are appended directly to the base.
        url = "http://apps.example/ws2/android" + url;
        connection = connector.getConnectionWithBody(url, null, null, "application/json");
        if (connection == null) {
            throw new AdException(1);
        }
        String response;
        try {
            int httpCode = connection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new ErrorCodeException(httpCode, "Received NOK code from WebService: " + httpCode);
            }
            response = HttpClient.readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        try {
            // Line breaks are removed, and the text is then cut from the first "{" to the last
            // "}", so cb({"a":1}); becomes {"a":1}. If a brace is missing, or the last "}" comes
            // before the first "{", the text is parsed with only its line breaks removed.
            response = response.replaceAll("\r\n", "");
            int last = response.indexOf("{");
            int first = response.lastIndexOf("}");
            if (last >= 0 && first >= 0) {
                response = response.substring(last, first + 1);
            }
        }
        catch(Exception e){

        }
        return new JSONObject(response);
    }
}
