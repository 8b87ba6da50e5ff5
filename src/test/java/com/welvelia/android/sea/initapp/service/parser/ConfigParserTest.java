package com.welvelia.android.sea.initapp.service.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welvelia.android.sea.init.data.model.InitAppResponse;
import com.welvelia.android.sea.initapp.service.data.model.NpsCode;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigParserTest {

    /** Parsed the way InitAppRequest reads the server's answer. */
    private static InitAppResponse parseResponse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        ConfigParser parser = new ConfigParser();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(xml)));
        return parser.getResult();
    }

    @Test
    public void readsEveryPartOfAnInitAppResponse() throws Exception {
        InitAppResponse r = parseResponse("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<initAppResponse serverTime=\"1700000000\" messagesUrl=\"http://localhost/m.xml\">"
                + "<compatibility status=\"SHOULD_UPGRADE\" message=\"New version\" upgradeUrl=\"http://localhost/apk\" storeUrl=\"3\"/>"
                + "<serverMessage key=\"welcome\" value=\"Hello\"/>"
                + "<npsLimit type=\"NPS\" value=\"5\"/><npsLimit type=\"OTHER\" value=\"3\"/>"
                + "<application id=\"7\" packageName=\"com.example.app\" url=\"http://localhost/a?x=1\" title=\"App\"/>"
                + "</initAppResponse>");

        assertNull(r.status.value);
        assertEquals("SHOULD_UPGRADE", r.compatibility.status);
        assertEquals("New version", r.compatibility.message);
        assertEquals("http://localhost/apk", r.compatibility.upgradeUrl);
        assertEquals("3", r.compatibility.storeUrl);
        assertEquals(1, r.serverMessages.size());
        assertEquals("welcome", r.serverMessages.get(0).key);
        assertEquals("http://localhost/m.xml", r.messagesUrl);
        assertSame(NpsCode.NPS, r.npsLimits.get(0).type);
        assertEquals(5, r.npsLimits.get(0).value);
        assertSame(NpsCode.OTHER, r.npsLimits.get(1).type);
        assertEquals("com.example.app", r.applications.get(0).packageName);
        assertEquals(1700000000L, r.serverTime);
        assertEquals(System.currentTimeMillis() / 1000, r.localTime, 5);
    }

    @Test
    public void failureStatusLeavesTheOtherPartsEmpty() throws Exception {
        InitAppResponse r = parseResponse("<initAppResponse><status value=\"-1\"/></initAppResponse>");

        assertEquals("-1", r.status.value);
        assertNull(r.compatibility);
        assertEquals(0, r.serverMessages.size());
        assertNull(r.npsLimits);
        assertEquals(0L, r.serverTime);
    }

    @Test
    public void readsTheMessagesDocument() throws Exception {
        InitAppResponse r = parseResponse("<messages><message key=\"a\" value=\"1\"/><message key=\"b\" value=\"2\"/></messages>");

        assertEquals(2, r.messages.size());
        assertEquals("b", r.messages.get(1).key);
        assertEquals("2", r.messages.get(1).value);
    }
}
