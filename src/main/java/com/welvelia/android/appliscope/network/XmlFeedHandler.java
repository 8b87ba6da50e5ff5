package com.welvelia.android.appliscope.network;

import com.welvelia.android.appliscope.exception.AppliScopeException;
import com.welvelia.android.appliscope.task.NetworkTask;
import com.welvelia.android.nav.error.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler base class with convenient methods for reading an XML feed from an
 * URL connection and wrapping errors into exceptions.
 */
public abstract class XmlFeedHandler extends DefaultHandler
{
    private static final String logTag = XmlFeedHandler.class.getSimpleName();

    /**
     * An internal error handler that ignores every parsing error
     */
    static final class SilentErrorHandler implements ErrorHandler
    {
        /**
         * All three callbacks are empty, so parse problems are not reported through this handler.
         */
        @Override public final void warning(SAXParseException exception) {}

        @Override public final void error(SAXParseException exception) {}

        @Override public final void fatalError(SAXParseException exception) {}
    }

    /**
     * Check the response of the connection and parse its XML content with this handler.
     *
     * @param connection
     * @param charSet
     * @param connResources A reference to the HTTP and stream resources used by the current
     *        connection, those will be disconnected or closed if the current task is cancelled
     * @return <code>true</code> when the feed has been parsed
     * @throws com.welvelia.android.nav.error.AppException
     */
    public boolean fetchAndParse(final HttpURLConnection connection, final String charSet,
            final NetworkTask.ConnectionResources connResources) throws AppException {

        // Make sure we have a connection
        if(connection==null) {
            // A null connection fails with code -1, like every other connection failure here.
            throw new AppliScopeException(-1);
        }

        // Make sure we could connect
        try {
            // Sends the request if it has not been sent, so network errors can surface here as
            // IOException.
            final int responseCode = connection.getResponseCode();

            // HttpClient disables redirect following, so a 3xx response also lands in the non-200
            // branch and fails with -1.
            if(responseCode==-1) {
                // No valid HTTP response
                throw new AppliScopeException(-1);

            } else if(responseCode!=HttpURLConnection.HTTP_OK) {
                // Unknown error
                throw new AppliScopeException(-1);
            }
        }
        catch(final IOException e) {
            throw new AppliScopeException(e);
        }

        // Parse the feed
        InputStream input = null;

        // Any exception, including a wrapped decompression error, is rethrown as an
        // AppliScopeException. Success returns true and failure always throws, so false is never
        // returned.
        try {

            // Get the encoding of the feed if any
            final String streamEncoding = connection.getContentEncoding();

            // Open the input stream
            input = connection.getInputStream();

            // Parse here
            parseXml(decodeStream(input, streamEncoding), charSet, connResources);

            return true;

        }
        catch(final IOException e) {
            throw new AppliScopeException(e);
        }
        catch(final Exception e) {
            throw new AppliScopeException(e);
        }
        finally {
            // Close the stream in any case
            if(input!=null) {
                try {
                    input.close();
                }
                catch(final Exception e) {}// Silent catch
            }
        }
    }

    /**
     * A method designed to return a compatible stream either if the input is compressed or not.
     *
     * @param input
     * @param streamEncoding
     * @return
     * @throws AppException
     */
    private static InputStream decodeStream(final InputStream input, final String streamEncoding)
            throws AppException {

        // "gzip" must be tested before "zip" because "gzip" contains "zip". Any other encoding
        // returns the raw stream.
        if(streamEncoding==null) {
            return input;
        }
        else if(streamEncoding.contains("gzip")) {
            try {
                // The GZIP constructor reads the header immediately, so a corrupt or empty body
                // fails here.
                return new GZIPInputStream(input);
            }
            catch(IOException e) {
                throw new AppException(e);
            }
        }
        else if(streamEncoding.contains("zip")) {
            return new ZipInputStream(input);
        }
        return input;
    }

    /**
     * Parse the XML document of the input stream with this handler.
     *
     * @param input
     * @param charSet the encoding for reading the document
     * @param connResources reference to the HTTP and stream resources used by the current
     *        connection, those will be disconnected or closed if the current task is cancelled
     * @return <code>true</code> when the document has been parsed
     * @throws com.welvelia.android.nav.error.AppException
     */
    private boolean parseXml(final java.io.InputStream input, final String charSet,
            final NetworkTask.ConnectionResources connResources) throws AppException {

        try {
            // Get the XML reader and feed it with our document
            final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // Do not resolve external entities
            try {
                // A parser that does not know this feature throws; the exception is ignored and
                // the parser keeps its default.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            }
            catch(final SAXException e) {}// Not supported by this parser
            try {
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch(final SAXException e) {}// Not supported by this parser

            reader.setContentHandler(this);
            reader.setErrorHandler(new SilentErrorHandler());

            // Save the reference for closing on task cancellation
            if(connResources!=null) {
                // Registers the decoded stream so a cancelled task can close it and end a blocked
                // parse.
                connResources.input = input;
            }

            // A null charset throws NullPointerException and an unknown name throws
            // UnsupportedEncodingException. Both end up as an AppliScopeException.
            final InputStreamReader encoder = new InputStreamReader(input, charSet);
            reader.parse(new InputSource(encoder));
            reader.setErrorHandler(new SilentErrorHandler());

            return true;
        }
        catch(final IOException e) {
            throw new AppliScopeException(e);
        }
        catch(final SAXException e) {
            throw new AppliScopeException(e);
        }
        catch(final ParserConfigurationException e) {
            throw new AppliScopeException(e);
        }
        catch(final Exception e) {
            throw new AppliScopeException(e);
        }
        finally {
            // Close the stream in any case
            if(input!=null) {
                try {
                    input.close();
                }
                catch(final Exception e) {}// Silent catch
            }
        }
    }
}
