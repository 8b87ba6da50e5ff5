/*
 * Registers the device with the SEA service and returns the channel list it replies with.
 * sendInscription builds an XML inscription from the ids, the stored token and user id, and the
 * device channels, then gzips and AES-CBC encrypts it. postAndParse posts that body and parses the
 * possibly compressed XML reply with ChannelListHandler. On success the channels are persisted and
 * returned, and an alias header, if sent, is saved. Any failure reaches the caller as
 * InitException; subscribe only unpacks an InitAppRequest into sendInscription.
 */
package com.welvelia.android.sea.request;

import android.content.Context;
import android.util.Xml;

import com.welvelia.android.identity.AesCipher;
import com.welvelia.android.http.HttpClient;
import com.welvelia.android.i.error.InitException;
import com.welvelia.android.i.initapp.InitAppRequest;
import com.welvelia.android.sea.initapp.data.channel.Channel;
import com.welvelia.android.sea.initapp.data.url.UrlFormats;
import com.welvelia.android.sea.prefs.SeaPreferences;
import com.welvelia.android.sea.request.xml.ChannelListHandler;
import com.welvelia.android.util.TimeGzipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public final class SeaRequest {

    /**
     * Produces inscription > appDevice(appId, appV, dvId, optional token, optional userId)
     * followed by an optional channels > channel(keyword, inscrit) list. XmlSerializer needs
     * attributes right after their startTag, so token and userId are added before appDevice is
     * closed.
     */
    private static String buildInscription(final Context context, final String applicationId, final String applicationVersion,
            final String deviceId, final List<Channel> deviceChannels) throws InitException {
        final XmlSerializer xmlSerializer = Xml.newSerializer();
        final StringWriter bufferWriter = new StringWriter();
        try {
            xmlSerializer.setOutput(bufferWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "inscription");
            xmlSerializer.startTag("", "appDevice");
            xmlSerializer.attribute("", "appId", applicationId);
            xmlSerializer.attribute("", "appV", applicationVersion);
            xmlSerializer.attribute("", "dvId", deviceId);
            // Renvoi du token si existe dans les préférences
            final String token = SeaPreferences.getToken(context);
            if (token != null) {
                xmlSerializer.attribute("", "token", token);
            }
            final String userId = SeaPreferences.getUserId(context);
            if (userId != null) {
                xmlSerializer.attribute("", "userId", userId);
            }
            xmlSerializer.endTag("", "appDevice");
            // The channels element is left out entirely for a null or empty list.
            if (deviceChannels != null && deviceChannels.size() > 0) {
                xmlSerializer.startTag("", "channels");
                for (final Channel channel : deviceChannels) {
                    xmlSerializer.startTag("", "channel");
                    xmlSerializer.attribute("", "keyword", channel.keyword);
                    // Encoded as 1 or 0, the same convention ChannelListHandler reads back with
                    // "1".equals.
                    xmlSerializer.attribute("", "inscrit", channel.subscribed ? "1" : "0");
                    xmlSerializer.endTag("", "channel");
                }
                xmlSerializer.endTag("", "channels");
            }
            xmlSerializer.endTag("", "inscription");
            xmlSerializer.endDocument();
        } catch (final Exception e) {
            // Wraps every serializer failure so callers deal with a single exception type.
            throw new InitException(e);
        } finally {
            try {
                bufferWriter.close();
            } catch (final IOException ignored) {
            }
        }
        // Closing a StringWriter has no effect, so the full document is still available after the
        // finally block.
        return bufferWriter.toString();
    }

    public static List<Channel> subscribe(final Context context, final HttpClient httpClient, final InitAppRequest initAppRequest,
            final List<Channel> channels) throws InitException {
        return sendInscription(context, httpClient, initAppRequest.getAppId(), initAppRequest.getAppVersion(),
                initAppRequest.getDeviceId(), initAppRequest.getCipherKey(), initAppRequest.getUserAgent(), channels);
    }

    public static List<Channel> sendInscription(final Context context, final HttpClient httpClient, final String applicationId,
            final String applicationVersion, final String deviceId, final String cipherKey, final String userAgent,
            final List<Channel> deviceChannels) throws InitException {
        // The application id and version fill the format's placeholders in that order.
        final String seaUrl = String.format(UrlFormats.get("PSU"), applicationId, applicationVersion);
        // The XML is gzipped and then encrypted. A null cipherKey yields a null body, postAndParse
        // then returns false, and the call ends in the "SEA Access exception" below.
        final byte[] cipheredStringRequest = encodeCiphered(
                buildInscription(context, applicationId, applicationVersion, deviceId, deviceChannels), cipherKey);
        final ChannelListHandler channelListHandler = new ChannelListHandler();
        // The reply is decoded as ISO-8859-1 whatever its XML declaration says, because a Reader
        // given to InputSource takes precedence over the declared encoding.
        if (postAndParse(context, httpClient, seaUrl, cipheredStringRequest, userAgent, channelListHandler, "ISO-8859-1")) {
            // Channels are persisted only after a fully successful post and parse; stored channels
            // are not touched on failure.
            SeaPreferences.saveChannels(context, channelListHandler.getChannels());
        } else {
            throw new InitException("SEA Access exception");
        }
        // Returns the handler's own list, the same one just saved; it is empty if the reply had no
        // channel elements.
        final List<Channel> channels = channelListHandler.getChannels();
        return channels;
    }

    /**
     * Returns true only for an HTTP 200 reply that parsed completely. Any exception yields false,
     * and so does a failure while closing the stream after a good parse.
     */
    private static boolean postAndParse(final Context context, final HttpClient httpClient, final String seaUrl, final byte[] body,
            final String userAgent, final DefaultHandler handler, final String encoding) {
        boolean result = false;
        if (seaUrl != null && body != null) {
            InputStream inputStream = null;
            HttpURLConnection httpConnection = null;
            try {
                final Map<String, String> headermmap = new HashMap<String, String>();

                // User-agent fourni par l'appelant
                headermmap.put("User-agent", userAgent);

                // Content-Encoding : corps compressé puis chiffré
                headermmap.put("Content-Encoding", "ciphered-gzip");
                httpClient.setRequestHeaders(headermmap);
                // accept : on accepte le GZIP
                httpConnection = httpClient.getConnectionWithBody(seaUrl, "application/octet-stream", body,
                        "gzip, zip, text/xml");

                // Any other status leaves result false without reading the body.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpConnection.getInputStream();
                    final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // pas d'entités externes dans la réponse
                    try {
                        // Parsers that do not support these features throw SAXException, which is
                        // ignored so parsing still goes ahead.
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (final SAXException ignored) {
                    }
                    reader.setContentHandler(handler);

                    inputStream = httpConnection.getInputStream();
                    // gzip is tested before zip because "gzip" also contains "zip" and would
                    // otherwise take the zip branch.
                    final String contentEncoding = httpConnection.getContentEncoding();
                    httpConnection.getContentType();

                    // on redirige le flux pour enlever le gzip
                    if (contentEncoding != null && contentEncoding.contains("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    } else if (contentEncoding != null && contentEncoding.contains("zip")) {
                        final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                        // Only the first entry of a zip archive is parsed; getNextEntry positions
                        // the stream at that entry's data.
                        zipInputStream.getNextEntry();
                        inputStream = zipInputStream;
                    }

                    // The bytes are decoded with the caller's charset, not with any charset from
                    // the response.
                    final InputStreamReader readerStream = new InputStreamReader(inputStream, encoding);
                    reader.parse(new InputSource(readerStream));

                    // GESTION de l'alias s'il est renvoyé par le serveur
                    final String alias = httpConnection.getHeaderField("x-nokia-gid");
                    // The alias header is read only after a successful parse, and an absent header
                    // keeps the previously stored alias.
                    if (alias != null) {
                        SeaPreferences.saveAlias(context, alias);
                    }
                    result = true;
                }
            } catch (final Exception e) {
                // The finally block still runs after this return, so the stream is closed and the
                // connection dropped.
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        result = false;
                    }
                }
                if (httpConnection != null) {
                    // The connection is disconnected only after its stream has been closed.
                    httpConnection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Gzips the text with TimeGzipUtil, then encrypts it with AesCipher.encryptCbc under
     * cipherKey. A null key returns null without encrypting, and both catch branches wrap the
     * error in InitException.
     */
    private static byte[] encodeCiphered(final String pData, final String cipherKey) throws InitException {
        byte[] body;
        try {
            body = cipherKey == null ? null : AesCipher.encryptCbc(cipherKey, TimeGzipUtil.gzip(pData));
        } catch (final IOException ioe) {
            throw new InitException(ioe);
        } catch (final Exception ioe) {
            throw new InitException(ioe);
        }
        return body;
    }
}
