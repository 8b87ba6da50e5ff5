package com.welvelia.android.appliscope.network;

import android.content.Context;

import com.welvelia.android.http.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * A HTTP client for sending and receiving HTTP requests.
 */

public final class HttpClient {


    // -------- PRIVATE PROPERTIES -------- //

    private int connectTimeout;

    private int limit;

    private String password;

    private int readTimeout;

    private final Context context;

    private String user;

    // -------- PUBLIC CONSTRUCTOR -------- //

    /**
     * Construct a new client for undertaking HTTP operations.
     * @param context
     */
    public HttpClient(final Context context) {
        // The timeouts are in milliseconds: 10 s to connect and 20 s per read. Both apply to each
        // attempt separately.
        this.limit = 16;
        this.user = null;
        this.password = null;

        this.context = context;
        this.connectTimeout = 10000;
        this.readTimeout = 20000;
    }

    // -------- PRIVATE METHODS -------- //

    /**
     * Open an URL for reading purpose. The connection is tried up to 5 times,
     * with a 2 seconds pause between attempts.
     *
     * @param link
     * @return the connection, or <code>null</code> if the link is not an HTTP link
     * @throws IOException the last connection error
     */
    private HttpURLConnection openWithRetry(final String link) throws IOException {

        // Try 5 times
        int retry = 5;

        // Open the connection in any case
        HttpURLConnection connection;

        IOException error;

        // Null links and links not starting with "http" return null without any attempt. "https"
        // also matches.
        if(link!=null&&link.startsWith("http")) {

            // Make sure we retry only in case of connection issues
            while(retry-->0) {
                try {
                    // Only spaces are escaped; other characters go into the URL unchanged.
                    connection = (HttpURLConnection) new URL(link.replace(" ", "%20")).openConnection();
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    // Redirects are not followed, so callers receive the 3xx response itself.
                    connection.setInstanceFollowRedirects(false);

                    // Add basic authentication if credentials are set
                    if(user!=null&&password!=null) {

                        final StringBuilder sb = new StringBuilder();
                        sb.append(user).append(":").append(password);

                        // The formatted user:pass combination
                        final String token = Base64.encode(sb.toString().getBytes());

                        connection.setRequestProperty("Authorization", "Basic "+token);
                    }

                    connection.setRequestMethod("GET");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(false);

                    // Send the URL connection
                    connection.connect();

                    // Done: return the connected HTTP object
                    return connection;
                }
                catch(final UnknownHostException e) {
                    // UnknownHostException and SocketException are IOException subtypes. All three
                    // branches are handled alike, so any I/O error is retried.
                    error = e;
                }
                catch(final SocketException e) {
                    error = e;
                }
                catch(final IOException e) {
                    error = e;
                }

                // Connection failure: retry after pausing the thread
                if(retry>0) {
                    try {
                        Thread.sleep(2000);
                    }
                    catch(InterruptedException e) {
                        // An interrupt during the pause aborts with the last connection error.
                        // Thread.sleep clears the interrupted status when it throws.
                        throw error;
                    }

                } else {
                    // Throw the last generated error
                    throw error;
                }
            }
        }

        // Failed: return null
        return null;
    }

    // -------- PUBLIC METHODS -------- //

    /**
     * Open a HTTP connection to the specified link and send a GET request.
     * The operation can be retried if some sort of network failures occur.
     *
     * @param link the full string URL
     * @return an instance of an open <code>HttpURLConnection</code> that can be manipulated
     * @throws IOException
     */
    public final HttpURLConnection open(final String link) throws IOException {

        int retry = limit;
        return openWithRetry(link);
    }

    // -------- EXTERNAL UTILITIES -------- //

    /**
     * Read an input stream until its end.
     *
     * @param input
     * @return a string containing all lines read from the <code>InputStream</code>.
     *         Each line is ended with a <code>\n</code> character.
     */
    public static String readStream(final InputStream input) {

        // "UTF-8" does not contain "ISO-8859", so the text is read with the platform default
        // charset. The encoding argument names no compression, so the stream is read as is.
        return readText(input, "UTF-8", "");
    }

    /**
     * Read a text until its end. An ISO-8859 character set is read as ISO-8859-1,
     * any other with the platform default charset.
     * @param input The input stream of text information
     * @param charSet The character set of the text
     * @param streamEncoding An optional compression of the text stream ("gzip", "zip")
     * @return The text read, each line ended with <code>\n</code>; only the part read
     *         before an I/O error if one occurred
     */
    private static String readText(final InputStream input, final String charSet, final String streamEncoding) {

        BufferedReader reader = null;
        final StringBuilder tmp = new StringBuilder();

        try {
            // Every ISO-8859 variant is read as ISO-8859-1; for example, "ISO-8859-15" is decoded
            // as ISO-8859-1.
            if (charSet!=null&&charSet.contains("ISO-8859")) {

                // "gzip" is tested before "zip" because "gzip" contains "zip".
                if (streamEncoding!=null&&streamEncoding.contains("gzip")) {
                    final GZIPInputStream decodeStream = new GZIPInputStream(input);
                    reader = new BufferedReader(new InputStreamReader(decodeStream, "ISO-8859-1"), 8192);
                }
                else if (streamEncoding!=null&&streamEncoding.contains("zip")) {
                    final ZipInputStream decodeStream = new ZipInputStream(input);
                    reader = new BufferedReader(new InputStreamReader(decodeStream, "ISO-8859-1"), 8192);
                }
                else {
                    reader = new BufferedReader(new InputStreamReader(input, "ISO-8859-1"), 8192);
                }

            }
            else { // Default charset
                if (streamEncoding!=null&&streamEncoding.contains("gzip")) {
                    final GZIPInputStream decodeStream = new GZIPInputStream(input);
                    reader = new BufferedReader(new InputStreamReader(decodeStream), 8192);
                }
                else if (streamEncoding!=null&&streamEncoding.contains("zip")) {
                    final ZipInputStream decodeStream = new ZipInputStream(input);
                    reader = new BufferedReader(new InputStreamReader(decodeStream), 8192);
                }
                else {
                    reader = new BufferedReader(new InputStreamReader(input), 8192);
                }
            }

            String line;

            // readLine strips "\n", "\r" or "\r\n". Every line then gets "\n", so the output
            // always ends with one, even if the input did not.
            while ((line = reader.readLine()) != null) {
                tmp.append(new StringBuilder(line).append("\n").toString());
            }

        }
        catch (final UnsupportedEncodingException e) {} // Silent
        catch (final IOException e) {} // Silent
        finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the wrapped input stream.
                    reader.close();
                }
                catch (final IOException e) {} // Silent
            }
        }
        return tmp.toString();
    }
}
