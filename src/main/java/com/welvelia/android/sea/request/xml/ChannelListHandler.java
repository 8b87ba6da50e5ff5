/*
 * A SAX handler that turns each channel element of the SEA reply into a Channel and adds it to a
 * list in document order. Each Channel is built from the keyword, inscrit, name, description and
 * optinMode attributes. inscrit and optinMode count as true only when they are exactly "1". Text
 * content is buffered but cleared at every end tag and never used for channels. When a caller sets
 * trace, a rough rebuild of the elements and text is appended to it. The list is never reset, so
 * SeaRequest uses a new handler for each reply.
 */
package com.welvelia.android.sea.request.xml;

import com.welvelia.android.sea.initapp.data.channel.Channel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler collecting the channels of the SEA response.
 *
 */
public final class ChannelListHandler extends DefaultHandler {

    // for temporary tag content recording
    private final StringBuilder textBuffer = new StringBuilder();

    /**
     * Filled only by startElement and never cleared, so reusing a handler appends to earlier
     * results.
     */
    private ArrayList<Channel> channels = new ArrayList<Channel>();

    /**
     * Tracing is off while this is null; a builder assigned by the caller receives the rebuilt
     * markup.
     */
    public StringBuilder trace = null;

    public ChannelListHandler() {
    }

    /**
     * Returns <code>Channel </code> collection.
     *
     * @return the collection.
     */
    public List<Channel> getChannels() {
        // Returns the live list, not a copy, so later parses with this handler change what callers
        // hold.
        return channels;
    }

    @Override
    public final synchronized void characters(final char[] ch, final int st, final int lg) {
        this.textBuffer.append(ch, st, lg);
        if (trace != null) {
            trace.append(ch, st, lg);
        }
    }

    @Override
    public final synchronized void endElement(final String uri, final String name, final String qName) {
        // Cleared at every closing tag, so the buffer only ever holds text seen since the last end
        // tag.
        this.textBuffer.setLength(0);
        if (trace != null) {
            trace.append("</" + name + ">");
        }
    }

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public final synchronized void startElement(final String uri, final String name, final String qName, final Attributes atts) {
        if (trace != null) {
            trace.append("<" + name);
            for (int i = 0; i < atts.getLength(); i++) {
                trace.append(" ");
                trace.append(atts.getLocalName(i));
                trace.append("=\"");
                trace.append(atts.getValue(i));
                trace.append("\"");
            }
            trace.append(">");
        }
        // Missing attributes come back from getValue as null, giving the Channel null strings and
        // false flags.
        if (name.equals("channel")) {
            // start of a channel section
            final Channel channel = new Channel(atts.getValue("keyword"), "1".equals(atts.getValue("inscrit")), atts.getValue("name"),
                    atts.getValue("description"), "1".equals(atts.getValue("optinMode")));
            this.channels.add(channel);
        }
    }
}
