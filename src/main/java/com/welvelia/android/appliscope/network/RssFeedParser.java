/*
 * Parses an RSS feed through SAX callbacks, building one Attachment per item from its title, link,
 * pubDate, description and encoded elements. When the channel element closes, it replaces the
 * stored banners of the kind chosen by setMode with the collected items. setMode must be called
 * before parsing, and the application is kept in a static field shared by every instance.
 */
package com.welvelia.android.appliscope.network;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.appliscope.model.Attachment;
import com.welvelia.android.appliscope.storage.AppDatabase;
import com.welvelia.android.appliscope.task.NetworkTask;
import com.welvelia.android.appliscope.util.HtmlUtils;
import com.welvelia.android.appliscope.util.RelativeTimeFormatter;
import com.welvelia.android.nav.error.AppException;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RssFeedParser extends XmlFeedHandler {
    private static final String TAG = RssFeedParser.class.getSimpleName();
    /**
     * Because this field is static, each new parser replaces the application used by all
     * instances.
     */
    private static SFRAppliScopeApplication application;
    private ArrayList<Attachment> items;
    private boolean inItem = false;
    private Attachment currentItem = null;
    /**
     * The buffer is cleared at each element start inside an item, so at an element's end it holds
     * only that element's text.
     */
    private StringBuilder textBuffer;
    private int mode;


    public RssFeedParser(SFRAppliScopeApplication application) {
        RssFeedParser.application = application;
        this.items = new ArrayList<>();
        this.textBuffer = new StringBuilder();
    }

    /**
     * Select how parsed items are stored: 0 for the update feed, 1 for the news feed.
     *
     * @param mode feed mode
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Fetch and parse, muting the AppException.
     *
     * @param connection connection to read from
     * @param encoding   stream encoding
     * @param connRes    connection resources
     * @return the result of the parsing, false if an AppException was raised
     */
    @Override
    public final boolean fetchAndParse(HttpURLConnection connection, String encoding, NetworkTask.ConnectionResources connRes) {
        // An AppException from the base parse is swallowed, and the method returns false.
        boolean result = false;
        try {
            result = super.fetchAndParse(connection, encoding, connRes);
        } catch (AppException e) {
        }
        return result;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Field tags are matched by trimmed local name only inside an item, so channel-level title
        // or link elements never touch currentItem.
        if (this.inItem) {
            if (localName.trim().equals("title")) {
                this.currentItem.setTitle(this.textBuffer.toString());
            } else if (localName.trim().equals("link")) {
                this.currentItem.setLink(this.textBuffer.toString());
            } else if (localName.trim().equals("pubDate")) {
                RelativeTimeFormatter.getInstance(RssFeedParser.application);
                Long publicationDate = RelativeTimeFormatter.parseDate(this.textBuffer.toString());
                this.currentItem.setDate(publicationDate.longValue());
            } else if (localName.trim().equals("description")) {
                // The description is reduced to plain text, while the encoded element keeps the
                // raw HTML.
                String description = HtmlUtils.htmlToPlainText(this.textBuffer.toString());
                this.currentItem.setDescription(description);
            } else if (localName.trim().equals("encoded")) {
                this.currentItem.setHtmlDescription(this.textBuffer.toString());
            }
        }

        if (localName.trim().equals("item")) {
            this.inItem = false;
            this.items.add(currentItem);
        }

        // Old rows of the selected kind are cleared before the transaction starts, and then every
        // collected item is saved. Mode 0 writes other banners, mode 1 writes featured banners,
        // and any other mode clears and saves nothing.
        if (localName.trim().equals("channel")) {
            // Delete previous items
            AppDatabase database = RssFeedParser.application.getDatabase();
            if (mode == 0) {
                database.clearOtherBanners();
            }
            if (mode == 1) {
                database.clearFeaturedBanners();
            }
            database.beginTransaction();

            for (Attachment item : items) {
                if (mode == 0) {
                    database.saveOtherBanner(item);
                }
                if (mode == 1) {
                    database.saveBanner(item);
                }
            }
            database.endTransaction();
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // An item start creates a fresh Attachment, and inItem stays true until the item's end
        // tag.
        if (localName.trim().equals("item")) {
            this.inItem = true;
            this.currentItem = new Attachment();
        }

        if (this.inItem) {
            textBuffer.setLength(0);
        }
    }
}
