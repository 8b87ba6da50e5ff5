package com.welvelia.android.appliscope.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.welvelia.android.appliscope.R;
import com.welvelia.android.appliscope.SFRAppliScopeApplication;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Answers that break the formats, from a 127.0.0.1 server the JVM's HTTP proxy setting points at:
 * each takes the code's own error path.
 */
@RunWith(RobolectricTestRunner.class)
public class BadAnswersTest {

    private final Map<String, String> answers = new HashMap<>();
    private HttpServer server;
    private SFRAppliScopeApplication app;
    private AppliScopeApi api;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        app = (SFRAppliScopeApplication) RuntimeEnvironment.getApplication();
        api = new AppliScopeApi(app);
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private interface Call {
        void run() throws WebServiceException;
    }

    private int errorOf(String path, String answer, Call call) {
        answers.put("/ws2/android" + path, answer);
        try {
            call.run();
        } catch (WebServiceException e) {
            return e.getErrorCode();
        }
        fail(path);
        return 0;
    }

    @Test
    public void jsonWithAMissingKeyOrAnEmptyFieldIsAnInvalidAnswer() {
        assertEquals(R.string.error_generic_invalid_resp_parsing, errorOf("/top/telechargement",
                "{\"result\":2000,\"descr\":\"OK\",\"appdesclist\":[]}", () -> api.fetchTopDownloaded(1, 20)));
        assertEquals(R.string.error_generic_invalid_resp_parsing, errorOf("/categories",
                "{\"result\":\"\",\"descr\":\"OK\",\"categories\":[]}", () -> api.fetchCategories()));
        assertEquals(R.string.error_unknown_msg, errorOf("/search",
                "{\"result\":2000,\"descr\":\"OK\",\"count\":1,\"appdesclist\":[{\"appid\":\"1\",\"date\":\"soon\"}]}",
                () -> api.searchApps("x", 1)));
        assertEquals(R.string.webservice_5030_error_text, errorOf("/selections",
                "{\"result\":5030,\"descr\":\"Unavailable\"}", () -> api.fetchSelections()));
    }

    @Test
    public void feedWithAnEmptyDateLeavesTheStoredItems() {
        String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>T</title>"
                + "<link>http://news.example/1/</link><pubDate>%s</pubDate></item></channel></rss>";
        answers.put("/category/android/feed/", String.format(feed, "Tue, 14 May 2013 10:00:00 +0000"));
        api.fetchClubNews();
        answers.put("/category/android/feed/", String.format(feed, ""));
        api.fetchClubNews();

        assertEquals(1, app.getDatabase().getFeaturedBanners().length);
        assertEquals(1368525600000L, app.getDatabase().getFeaturedBanners()[0].getDate());
    }

    @Test
    public void aFeedDescriptionKeepsOnlyTheTextOfItsBody() {
        answers.put("/category/android/feed/", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>T</title>"
                + "<link>http://news.example/1/</link><pubDate>Tue, 14 May 2013 10:00:00 +0000</pubDate><description><![CDATA["
                + "<html><head><title>Page</title></head><body class=\"post\"><style type=\"text/css\">\np { color: red; }\n</style>"
                + "<p>Hello</p></body></html>]]></description></item></channel></rss>");
        api.fetchClubNews();

        assertEquals("Hello", app.getDatabase().getFeaturedBanners()[0].getDescription());
    }
}
