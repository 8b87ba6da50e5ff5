package com.welvelia.android.appliscope.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welvelia.android.http.HttpClient;
import com.welvelia.android.stubs.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web service's URLs, as the app names them, answered by the catalogue stand-in that the JVM's
 * HTTP proxy setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonWebServiceTest {

    private CatalogServer server;
    private JsonWebService service;

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
        service = new JsonWebService(new HttpClient(RuntimeEnvironment.getApplication()));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void answerOtherThanOkIsAnErrorCode() throws Exception {
        try {
            service.fetchJson("/nowhere");
            fail();
        } catch (ErrorCodeException e) {
            assertEquals(404, e.getCode());
        }
    }
}
