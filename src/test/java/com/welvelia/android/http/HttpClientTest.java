package com.welvelia.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The client asks for gzip, so the text comes back compressed.
        server.createContext("/text", exchange -> {
            final String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (!"GET".equals(exchange.getRequestMethod()) || accepted == null || !accepted.contains("gzip")) {
                reply(exchange, 400, "bad request".getBytes("UTF-8"));
                return;
            }
            final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("première ligne\nseconde".getBytes("UTF-8"));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            reply(exchange, 200, zipped.toByteArray());
        });
        // Echoes the posted JSON object inside an envelope with surrounding noise.
        server.createContext("/json", exchange -> {
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod()) || !"application/json".equals(type)) {
                reply(exchange, 400, "bad request".getBytes("UTF-8"));
                return;
            }
            final String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            reply(exchange, 200, ("callback(\r\n{\"echo\":" + body + "}\n)").getBytes("UTF-8"));
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "no".getBytes("UTF-8")));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getTextReadsTheGzippedBody() throws Exception {
        final HttpClient client = new HttpClient(RuntimeEnvironment.getApplication());
        assertEquals("première ligne\nseconde\n", client.getText(base + "/text", null));
    }

    @Test
    public void postJsonSendsTheObjectAndParsesTheAnswer() throws Exception {
        final HttpClient client = new HttpClient(RuntimeEnvironment.getApplication());
        final JSONObject sent = new JSONObject().put("spot", "home").put("count", 3);
        final JSONObject answer = client.postJson(base + "/json", sent, new NetworkPolicy());
        assertEquals("home", answer.getJSONObject("echo").getString("spot"));
        assertEquals(3, answer.getJSONObject("echo").getInt("count"));
    }

    @Test
    public void statusOtherThanOkFails() throws Exception {
        final HttpClient client = new HttpClient(RuntimeEnvironment.getApplication());
        try {
            client.getText(base + "/missing", null);
            fail("a 404 must fail");
        } catch (AdException expected) {
        }
        try {
            client.getText("ftp://127.0.0.1/x", null);
            fail("a non-HTTP URL must fail");
        } catch (AdException expected) {
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
