/*
 * Builds one Score per application element of a SAX-parsed XML feed and, when the root
 * applications element closes, replaces the stored promos with the collected list. The parser's
 * callbacks share state: startElement opens a new Score and clears textBuffer, characters appends
 * text to it, and endElement copies the buffered text into the field named by the closing tag. A
 * fresh handler is needed per feed, because apps is never emptied. fetchAndParse runs the parent's
 * download and parse, turning its AppException into false.
 */
package com.welvelia.android.appliscope.network;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.Score;
import com.welvelia.android.appliscope.storage.AppDatabase;
import com.welvelia.android.appliscope.task.NetworkTask;
import com.welvelia.android.nav.error.AppException;

import java.net.HttpURLConnection;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an XML list of applications and saves them through the application
 * database when the root element ends.
 */
public class AppsXmlHandler extends XmlFeedHandler
{
    private final static String logTag2 = AppsXmlHandler.class.getSimpleName();
    /**
     * Static, so every instance shares it and each constructor replaces it with the latest
     * application; endElement reads it at the root end tag to reach the database.
     */
    private static SFRAppliScopeApplication application;
    private LinkedList<Score> apps;
    /**
     * Non-null only between an application start tag and its end tag; field tags seen outside that
     * range are ignored.
     */
    private Score currentApp = null;

    private AppDatabase session = null;

    /**
     * Cleared at every start tag inside an application, so at a field's end tag it holds the text
     * since the latest start tag.
     */
    private StringBuilder textBuffer;

    /**
     * Parse a price string to a double value
     */
    private static double parsePrice (String value) {
        // A literal "null" or text that fails to parse yields 0.0: for example "2.5" gives 2.5 and
        // "n/a" gives 0.0.
        double p = 0.0f;
        if(!"null".equals(value)) {
            try {
                p = Float.parseFloat(value);
            } catch(NumberFormatException e) {}
        }
        return p;
    }

    public AppsXmlHandler(SFRAppliScopeApplication app) {
        super();
        application = app;
        apps = new LinkedList<Score>();
        textBuffer = new StringBuilder();
    }

    /**
     * Same as the parent method, but errors are swallowed and reported as <code>false</code>.
     */
    @Override
    public final boolean fetchAndParse(final HttpURLConnection connection, final String charSet,
            final NetworkTask.ConnectionResources connResources) {

        try {
            // Failures such as a missing connection, a non-200 response or a parse error reach
            // here as AppException and end in false.
            return super.fetchAndParse(connection, charSet, connResources);
        }
        catch(final AppException e) {}// Silent

        return false;
    }

    @Override
    public void characters(char[] chars, int start, int length) {

        // SAX may split one element's text over several calls, so chunks are appended rather than
        // assigned.
        textBuffer.append(chars, start, length);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) throws SAXException
    {
        if(currentApp!=null) {
            // Store the text of the closed field in the current app
            if("ID_APP".equals(localName.trim())) {
                currentApp.setItemId(textBuffer.toString());

            }
            else if("PRIX".equals(localName.trim())) {
                currentApp.setPrice(parsePrice(textBuffer.toString()));

            }
            else if("TITLE".equals(localName.trim())) {
                currentApp.setItemName(textBuffer.toString());

            }
            else if("CATEGORIE".equals(localName.trim())) {
                currentApp.setCategory(textBuffer.toString());

            }
            else if("NOTE".equals(localName.trim())) {
                currentApp.setRating(textBuffer.toString());

            }
            else if("DESCRIPTION".equals(localName.trim())) {
                currentApp.setItemSource(textBuffer.toString());

            }
            else if("DATE".equals(localName.trim())) {
                currentApp.setDate(textBuffer.toString());
            }
            else if("PRIX_OLD".equals(localName.trim())) {
                currentApp.setOldPrice(parsePrice(textBuffer.toString()));

            }
            else if("URL".equals(localName.trim())) {
                currentApp.setUrl(textBuffer.toString());

            }
            else if("IMAGE".equals(localName.trim())) {
                currentApp.setItemVersion(textBuffer.toString());
            }
        }

        if("application".equals(localName.trim())) {
            // Adds the finished Score, then clears the reference so later field tags outside an
            // application are not applied to it.
            apps.add(currentApp);
            currentApp = null;
        }

        // Just at the end tag for the root element: save the result
        if("applications".equals(localName.trim())) {
            // Inside the transaction the stored promos are cleared first and then every collected
            // Score is saved, in document order.
            session = application.getDatabase();
            session.beginTransaction();
            session.clearPromos();

            for(Score s:apps) {
                session.savePromo(s);
            }
            session.endTransaction();

            return;
        }
    }

    @Override
    public void startElement(final String uri, final String localName, String name, final Attributes attributes)
    {
        if (localName.trim().equals("application")) {
            currentApp = new Score();
        }

        // Clear text field to store the next content string
        if(currentApp!=null) {
            textBuffer.setLength(0);
        }
    }
}
