/*
 * Turns a paragraph-list XML document into an HTML page for a WebView, and also provides static
 * helpers for the content URL and a cached error page. buildHtml registers this instance as the
 * SAX content handler. startElement, characters and endElement then fill currentList with one
 * Paragraph per DataSheetParagraph element, using textBuffer to collect body text. Once parsing
 * ends, the list title and paragraphs are formatted into a styled page. Each instance holds the
 * state of a single parse, and ContentLoader creates a new one for each load.
 */
package com.welvelia.android.theme.view.assistance;

import android.content.Context;

import com.welvelia.android.theme.ThemeResources.Margins;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Content parser, use SAX parser and generate HTML source file compliant with Android WebView
 *
 */
public final class ContentParser extends DefaultHandler {
    /** Internal use */
    protected static final String EMPTY = "";
    /** Fallback html page */
    private static String headerTemplate = null;
    /** Html placeholder */
    private static String placeholder = null;
    
    /**
     * 
     * Paragraph inner class
     *
     */
    private final class Paragraph {
        /** Paragraph title */
        protected String title;
        /** Paragraph image id */
        protected String imageId;
        /** Paragraph body */
        protected String body;
    }
    
    /**
     * 
     * Paragraph list store internally in the parser
     *
     */
    private final class ParagraphList {
        /** Paragraph list title */
        protected String title; 
        /** Paragraph list paragraphs */
        protected List<Paragraph> paragraphs = new LinkedList<Paragraph>();
        
    }
    
    /** Paragraph list buffer instance */
    private final StringBuilder textBuffer = new StringBuilder();
    /** Current parsed list */
    private ParagraphList currentList = new ParagraphList();
    /** Current parsed paragraph */
    private Paragraph currentParagraph;
    
    
    /**
     * Default constructor
     */
    public ContentParser() {
        
    }
    
    /**
     * Get generated html page shown when content cannot be loaded
     * 
     * @param app Android context
     * @return html as a string
     */
    public static String getHeader(final Context app) {
        // The page is built on the first call and kept in a static field. Later calls ignore their
        // argument, so the font size and error text always come from the first context's
        // resources.
        if (headerTemplate == null) {
            final String fontSize = app.getString(Margins.assistance_font_size);
            final StringBuilder hBuilder = new StringBuilder("<html><head><style type=\"text/css\">");
            hBuilder.append("body {");
            hBuilder.append("font-family: Arial;");
            hBuilder.append("font-style:normal;");
            hBuilder.append("font-weight: normal} ");
            hBuilder.append("\th1{");
            hBuilder.append("color: #000000;");
            hBuilder.append("font-size:").append(fontSize).append(";");
            hBuilder.append("font-weight:bold}");
            hBuilder.append(" h2{");
            hBuilder.append("color: #828282;");
            hBuilder.append("font-size:").append(fontSize).append(";");
            hBuilder.append("font-weight: bold}");
            hBuilder.append(" h3, p{");
            hBuilder.append("color: #828282;");
            hBuilder.append("font-size:").append(fontSize).append(";");
            hBuilder.append("font-weight: normal}");
            // The page ends with a centred error message and no body element. Its style rules are
            // the same as those buildHtml emits.
            hBuilder.append("</style></head><center><h3><b>").append(app.getResources().getString(Margins.assistance_error)).append("</b></h3></center></html>");
            headerTemplate = hBuilder.toString();
        }
        return headerTemplate;
    }
    
    /**
     * Build help content url
     * 
     * @param id content id
     * @return url as a string
     */
    public static String buildContentUrl(final String id) {
        // String.format inserts the id as-is, so a null id gives the text "null" in the path
        // instead of a null result; callers have to check the id themselves.
        return String.format("http://assistance.operator.example/ws/content/%s/mobile", id);
    }
    
    /**
     * Build html output
     * 
     * @param ctx Android context
     * @param xmlContent stream containing xml source
     * @return html as a string
     */
    public final String buildHtml(final Context ctx, final InputStream xmlContent) {
        final StringBuilder builder = new StringBuilder();
        try {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            final SAXParser sp = spf.newSAXParser();
            final XMLReader xr = sp.getXMLReader();
            try {
                // External general and parameter entities are turned off when the parser supports
                // these features. If it does not, the SAXException is ignored and parsing goes
                // ahead.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // feature not supported by this parser
            }
            xr.setContentHandler(this);
            
            // Parsing runs the handler callbacks on this thread, so currentList is complete once
            // this call returns.
            xr.parse(new InputSource(xmlContent));
            
            // A missing list title is formatted as the text "null" in both the title element and
            // the h1 heading.
            final String ttl = String.format("<title>%s</title>", this.currentList.title);
            final String fontSize = ctx.getString(Margins.assistance_font_size);
            // The font size from resources is applied to the h1, h2 and h3/p rules, matching the
            // stylesheet in getHeader.
            final String hBuilder = String.format("<html><head>%s<style type=\"text/css\">body {font-family: Arial;font-style:normal;font-weight: normal} \th1{color: #000000;font-size:%s;font-weight:bold} h2{color: #828282;font-size:%s;font-weight: bold} h3, p{color: #828282;font-size:%s;font-weight: normal}</style></head>",
                            ttl, fontSize, fontSize, fontSize);
            final String title = String.format("<h1>%s</h1>", this.currentList.title);
            final StringBuilder contentBuidler = new StringBuilder();
            
            for (final Paragraph paragraph : this.currentList.paragraphs) {
                final String stitle = String.format("<h2>%s</h2>", paragraph.title);
                contentBuidler.append(stitle);
                // An image tag is emitted only when the paragraph has a non-empty imageId, and the
                // id is placed into the image URL as-is.
                if (paragraph.imageId != null && paragraph.imageId.length() > 0 ) {
                    contentBuidler.append(String.format("<img src=\"http://assistance.operator.example/ws/image/%s\">", paragraph.imageId));
                }
                contentBuidler.append(String.format("<h3>%s</h3>", paragraph.body));
            }
            // SAX has already decoded entities once, so text escaped twice in the XML becomes live
            // markup here. For example, "&amp;lt;b&amp;gt;" arrives as "&lt;b&gt;" and ends up as
            // "<b>". Replacing &amp; last means "&amp;amp;lt;" is left as "&lt;".
            final String content = String.format("<body>%s%s</body>", title, contentBuidler).replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
            builder.append(hBuilder);
            builder.append(content);            
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // no data or corrupted data
        }
        // The builder is only filled after a successful parse, so a configuration, parse or IO
        // failure returns an empty string, never null.
        return builder.toString();
    }

    @Override
    public final synchronized void characters(final char[] ch, final int start, final int length) {                
        // SAX may deliver one text node in several chunks, so they are appended here and read when
        // the element ends.
        this.textBuffer.append(ch, start, length);        
    }    
    
    @Override
    public final synchronized void endElement(final String uri, final String localName, final String qName) {
        // A finished DataSheetParagraph is added to the list, and a finished body becomes the
        // current paragraph's trimmed text. The buffer is cleared after every end tag, so each
        // body holds only the text read since the previous end tag.
        if (localName.equals("DataSheetParagraph")) {
            this.currentList.paragraphs.add(this.currentParagraph);
            this.currentParagraph = null;
        } else if (localName.equals("body")) {
            this.currentParagraph.body = this.textBuffer.toString().trim();
        }
        this.textBuffer.setLength(0);
    }
    
    @Override
    public final synchronized void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if (localName.equals("DataSheetParagraphList")) {
            this.currentList.title = attributes.getValue("title");
            if (this.currentList.title != null) {
                // The list title is upper-cased using the device's default locale.
                this.currentList.title = this.currentList.title.toUpperCase(Locale.getDefault());
                
            }
        } else if (localName.equals("DataSheetParagraph")) {
           // Missing attributes leave title or imageId null; buildHtml checks imageId before
           // emitting an image.
           this.currentParagraph = new Paragraph();
           this.currentParagraph.title = attributes.getValue("title");
           this.currentParagraph.imageId = attributes.getValue("imageId");           
        }
        
    }
    

}
