package com.welvelia.android.i.initapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.welvelia.android.analytics.tracking.SessionTracker;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleProvider;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The init-app request body as InitAppRequest writes it, before it is gzipped and encrypted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InitAppRequestTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Element xml(InitAppRequest request, boolean doNothing, boolean withSessions) throws Exception {
        Method build = InitAppRequest.class.getDeclaredMethod("buildInitAppXml", boolean.class, boolean.class);
        build.setAccessible(true);
        String xml = (String) build.invoke(request, doNothing, withSessions);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    public void requestBuiltByTheManagerCarriesTheProvidersIdentity() throws Exception {
        ModuleProvider provider = new ModuleProvider() {
            public List<Module> createModules(ApplicationManager appContext) {
                return null;
            }

            public String getAppManagerKey() {
                return "0123456789abcdef";
            }

            public String getApplicationPackageName() {
                return "com.example.app";
            }

            public String getApplicationVersion() {
                return "1.2";
            }

            public InitMode getInitMode() {
                return InitMode.NOT_BLOCKING_FOR_INIT_APP_RESULT;
            }
        };
        InitAppRequest request = new ApplicationManager(ctx, provider, null, null, null).getStorage();
        request.setAlertSettings("7");
        request.setNtId("local_1");
        request.setNtId("42");

        Element root = xml(request, false, false);

        assertEquals("initApp", root.getTagName());
        assertEquals("android", root.getAttribute("pfName"));
        assertEquals("com.example.app", root.getAttribute("appId"));
        assertEquals("1.2", root.getAttribute("appV"));
        assertEquals("0123456789abcdef", request.getCipherKey());
        assertEquals("7", root.getAttribute("alertSettings"));
        assertEquals("42", root.getAttribute("ntId"));
        assertEquals(15, root.getAttribute("ts").length());
        assertFalse(root.hasAttribute("doNothing"));
        assertEquals(0, root.getElementsByTagName("sessions").getLength());
    }

    @Test
    public void storedSessionsAndTheirElementsAreSent() throws Exception {
        SessionTracker tracker = new SessionTracker(ctx);
        tracker.startSession("manual");
        tracker.recordElement("view", "home", "1");
        tracker.endSession();

        Element root = xml(new InitAppRequest(ctx, "com.example.app", null, "1.2"), true, true);

        assertEquals("true", root.getAttribute("doNothing"));
        Element session = (Element) root.getElementsByTagName("session").item(0);
        assertEquals("manual", session.getAttribute("trigger"));
        Element e = (Element) session.getElementsByTagName("e").item(0);
        assertEquals("view", e.getAttribute("type"));
        assertEquals("home", e.getAttribute("k"));
        assertEquals("1", e.getAttribute("v"));
    }
}
