package com.welvelia.android.sea.initapp.service.parser;

import com.welvelia.android.sea.init.data.model.InitAppResponse;
import com.welvelia.android.sea.initapp.service.data.model.CompatibilityInfo;
import com.welvelia.android.sea.initapp.service.data.model.NpsCode;
import com.welvelia.android.sea.initapp.service.data.model.NpsLimit;
import com.welvelia.android.sea.initapp.service.data.model.ServerMessage;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads an init-app response, or a messages document, into an InitAppResponse:
 * <pre>
 * &lt;initAppResponse serverTime="epoch s" messagesUrl="..."&gt;
 *   &lt;status value="..."/&gt;                      (only on failure)
 *   &lt;compatibility status="OK" message="" upgradeUrl="" storeUrl=""/&gt;
 *   &lt;serverMessage key="" value=""/&gt;*
 *   &lt;npsLimit type="NPS" value="5"/&gt;*
 *   &lt;application id="" type="" flags="" action="" packageName="" url="" iconUrl="" title=""
 *                version="" description=""/&gt;*
 * &lt;/initAppResponse&gt;
 * &lt;messages&gt;&lt;message key="" value=""/&gt;*&lt;/messages&gt;  (the messages document)
 * </pre>
 */
public final class ConfigParser extends DefaultHandler {

    private final InitAppResponse result = new InitAppResponse();

    public InitAppResponse getResult() {
        return result;
    }

    @Override
    public void startDocument() {
        result.messages = new ArrayList<ServerMessage>();
    }

    @Override
    public void endDocument() {
        result.localTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        String name = (localName == null || localName.length() == 0) ? qName : localName;
        if ("initAppResponse".equals(name)) {
            String time = atts.getValue("serverTime");
            result.serverTime = time == null ? 0 : Long.parseLong(time.trim());
            result.messagesUrl = atts.getValue("messagesUrl");
        } else if ("status".equals(name)) {
            result.status.value = atts.getValue("value");
        } else if ("compatibility".equals(name)) {
            CompatibilityInfo c = new CompatibilityInfo();
            c.status = atts.getValue("status");
            c.message = atts.getValue("message");
            c.upgradeUrl = atts.getValue("upgradeUrl");
            c.storeUrl = atts.getValue("storeUrl");
            result.compatibility = c;
        } else if ("serverMessage".equals(name)) {
            result.serverMessages.add(new ServerMessage(atts.getValue("key"), atts.getValue("value")));
        } else if ("message".equals(name)) {
            result.messages.add(new ServerMessage(atts.getValue("key"), atts.getValue("value")));
        } else if ("npsLimit".equals(name)) {
            NpsLimit limit = new NpsLimit();
            limit.type = "NPS".equals(atts.getValue("type")) ? NpsCode.NPS : NpsCode.OTHER;
            limit.value = Integer.parseInt(atts.getValue("value").trim());
            if (result.npsLimits == null) {
                result.npsLimits = new ArrayList<NpsLimit>();
            }
            result.npsLimits.add(limit);
        } else if ("application".equals(name)) {
            InitAppResponse.AppEntry app = new InitAppResponse.AppEntry();
            app.id = atts.getValue("id");
            app.type = atts.getValue("type");
            app.flags = atts.getValue("flags");
            app.action = atts.getValue("action");
            app.packageName = atts.getValue("packageName");
            app.url = atts.getValue("url");
            app.iconUrl = atts.getValue("iconUrl");
            app.title = atts.getValue("title");
            app.version = atts.getValue("version");
            app.description = atts.getValue("description");
            if (result.applications == null) {
                result.applications = new ArrayList<InitAppResponse.AppEntry>();
            }
            result.applications.add(app);
        }
    }
}
