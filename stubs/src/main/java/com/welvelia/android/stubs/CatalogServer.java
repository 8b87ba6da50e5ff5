/*
 * Stand-in (stubs/) for the outside servers the catalogue reads, which can't be had: the catalogue
 * web service (apps.example), the promo XML (promo.example), the news RSS feeds (news.example),
 * the remote alert texts (alerts.example), and the assistance pages' XML documents and pictures
 * (apps.example/download, assistance.operator.example).
 * It runs on the JDK's HTTP server as an HTTP proxy target: the app keeps the URLs it names and the
 * JVM's http.proxyHost/http.proxyPort point at this server, which routes on the host and path of the
 * absolute request URI. Every answer is computed from the request and from the data file
 * stubs/data/catalogue.txt; ratings and download reports change that data in memory.
 * Standalone: java stubs/src/main/java/com/welvelia/android/stubs/CatalogServer.java [port] [data file]
 */
package com.welvelia.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class CatalogServer implements HttpHandler {

    static final String WS = "/ws2/android";
    static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
            .withZone(ZoneOffset.UTC);

    /** One app of the catalogue, with its counters. */
    static final class App {
        String id, name, date, editor, pkg, teaser, text;
        List<String> categories, selections;
        boolean free;
        int downloads, votes, stars;
        final Set<String> voters = new HashSet<>();

        long time() {
            return Instant.parse(date).toEpochMilli();
        }

        double rating() {
            return votes == 0 ? 0 : (double) stars / votes;
        }
    }

    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, String[]> selections = new LinkedHashMap<>();
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final List<String[]> promos = new ArrayList<>();
    private final List<String[]> news = new ArrayList<>();
    private final Map<String, String[]> alerts = new HashMap<>();
    private final Map<String, List<String[]>> assistance = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService threads;

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the data file of the classpath. */
    public static CatalogServer start(int port) throws IOException {
        try (InputStream in = CatalogServer.class.getResourceAsStream("/catalogue.txt")) {
            return new CatalogServer(in).listen(port);
        }
    }

    /**
     * Starts on any free port and points this JVM's HTTP at it, the way the app under test reaches
     * the servers it names; stop undoes both.
     */
    public static CatalogServer startAsProxy() throws IOException {
        return startAsProxy(null);
    }

    /** As startAsProxy(), with the given records (lines of the data file's form) in place of the data file's. */
    public static CatalogServer startAsProxy(String records) throws IOException {
        CatalogServer started = records == null ? start(0)
                : new CatalogServer(new ByteArrayInputStream(bytes(records))).listen(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(started.getPort()));
        return started;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        try (InputStream in = Files.newInputStream(Paths.get(args.length > 1 ? args[1] : "stubs/data/catalogue.txt"))) {
            new CatalogServer(in).listen(port);
        }
        System.out.println("Catalogue server on 127.0.0.1:" + port
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    CatalogServer(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "category": categories.put(f[1], f[2]); break;
                case "selection": selections.put(f[1], new String[]{f[2], f[3]}); break;
                case "promo": promos.add(f); break;
                case "news": news.add(f); break;
                case "alert": alerts.put(f[1], f); break;
                case "assistance": assistance.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f); break;
                case "app":
                    App a = new App();
                    a.id = f[1]; a.name = f[2]; a.date = f[3];
                    a.categories = list(f[4]); a.selections = list(f[5]);
                    a.free = Boolean.parseBoolean(f[6]); a.editor = f[7]; a.pkg = f[8];
                    a.downloads = Integer.parseInt(f[9]); a.votes = Integer.parseInt(f[10]);
                    a.stars = Integer.parseInt(f[11]); a.teaser = f[12]; a.text = f[13];
                    apps.put(a.id, a);
                    break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
    }

    private static List<String> list(String ids) {
        return ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(","));
    }

    private CatalogServer listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        threads = Executors.newFixedThreadPool(4);
        server.setExecutor(threads);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        threads.shutdownNow();
    }

    /** Download reports counted for one app, data file's figure included. */
    public synchronized int getDownloads(String appId) {
        return apps.get(appId).downloads;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = uri.getPath();
        String type = "application/json; charset=utf-8";
        byte[] body;
        synchronized (this) {
            if (path.endsWith(".png")) {
                type = "image/png";
                body = png(host + path);
            } else if (host.equals("apps.example") && path.startsWith(WS + "/")) {
                String json = json(path.substring(WS.length()), query);
                body = json == null ? null : bytes(json);
            } else if (host.equals("apps.example") && path.matches("/stats/[^/]+/download") && apps.containsKey(path.split("/")[2])) {
                apps.get(path.split("/")[2]).downloads++;
                type = "text/plain";
                body = bytes("OK");
            } else if (host.equals("promo.example") && path.equals("/xml/promo.xml")) {
                type = "text/xml; charset=utf-8";
                body = bytes(promoXml());
            } else if (host.equals("news.example") && path.equals("/category/android/feed/")) {
                type = "application/rss+xml; charset=utf-8";
                body = bytes(rss("news"));
            } else if (host.equals("news.example") && path.equals("/category/android/android-mises-a-jour/feed/")) {
                type = "application/rss+xml; charset=utf-8";
                body = bytes(rss("update"));
            } else if (host.equals("alerts.example") && path.startsWith("/alert/")) {
                body = remoteAlert(path.substring("/alert/".length()));
            } else if ((body = assistance(host, path)) != null) {
                type = path.startsWith("/ws/image/") ? "image/png" : "text/xml; charset=utf-8";
            } else {
                body = null;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // -------- catalogue web service (JSON) --------

    private String json(String path, Map<String, String> query) {
        String[] p = path.split("/");
        String id = p.length > 2 ? p[2] : "";
        Set<String> desc = new HashSet<>(list(query.getOrDefault("appdesc", "all")));
        if (path.equals("/new")) {
            long from = Long.parseLong(query.getOrDefault("from", "0")) * 1000;
            return page(filter(a -> a.time() >= from, Comparator.comparing(App::time).reversed()), query, desc,
                    ",\"timestamp\":" + System.currentTimeMillis() / 1000);
        } else if (path.equals("/categories") || path.equals("/selections")) {
            return ok(",\"categories\":" + categoryList(path.equals("/selections")));
        } else if (path.startsWith("/applications_catid/") && categories.containsKey(id)) {
            Comparator<App> sort = "date".equals(query.get("sort")) ? Comparator.comparing(App::time).reversed()
                    : Comparator.comparing(a -> a.name);
            return page(filter(a -> a.categories.contains(id), sort), query, desc, "");
        } else if (path.startsWith("/applications_selectionid/") && selections.containsKey(id)) {
            return page(filter(a -> a.selections.contains(id), Comparator.comparing(a -> a.name)), query, desc, "");
        } else if (path.equals("/top/telechargement")) {
            return page(filter(a -> true, Comparator.comparing((App a) -> a.downloads).reversed()), query, desc, "");
        } else if (path.equals("/top/like")) {
            return page(filter(a -> true, Comparator.comparing(App::rating).thenComparing(a -> a.votes).reversed()),
                    query, desc, "");
        } else if (path.equals("/search") && query.containsKey("label")) {
            String label = query.get("label").toLowerCase(Locale.ROOT);
            return page(filter(a -> a.name.toLowerCase(Locale.ROOT).contains(label), Comparator.comparing(a -> a.name)),
                    query, desc, "");
        } else if (path.equals("/search/autocomplete")) {
            String prefix = query.getOrDefault("label", "").toLowerCase(Locale.ROOT);
            return page(filter(a -> a.name.toLowerCase(Locale.ROOT).startsWith(prefix), Comparator.comparing(a -> a.name)),
                    query, desc, "");
        } else if (path.startsWith("/application_id/") && apps.containsKey(id)) {
            return ok(",\"appdesc\":" + app(apps.get(id), desc));
        } else if (path.startsWith("/note/") && apps.containsKey(id)) {
            return vote(apps.get(id), query.get("deviceid"), query.get("vote"));
        } else if (path.startsWith("/application_id/") || path.startsWith("/applications_") || path.startsWith("/note/")) {
            return "{\"result\":4040,\"descr\":\"Not found: " + id + "\"}";
        } else if (path.equals("/search")) {
            return "{\"result\":4000,\"descr\":\"Bad request: no label\"}";
        }
        return null;
    }

    private String vote(App app, String device, String vote) {
        int stars = vote == null || !vote.matches("[1-5]") ? 0 : Integer.parseInt(vote);
        if (stars == 0) {
            return "{\"result\":4001,\"descr\":\"Invalid vote\"}";
        } else if (!app.voters.add(String.valueOf(device))) {
            return "{\"result\":4010,\"descr\":\"Already voted\"}";
        }
        app.votes++;
        app.stars += stars;
        return ok("");
    }

    private static String ok(String fields) {
        return "{\"result\":2000,\"descr\":\"OK\"" + fields + "}";
    }

    private List<App> filter(Predicate<App> keep, Comparator<App> order) {
        List<App> result = new ArrayList<>();
        for (App a : apps.values()) {
            if (keep.test(a)) {
                result.add(a);
            }
        }
        result.sort(order);
        return result;
    }

    /** The slice named by index (one-based offset) and nbresults; count is the number sent. */
    private String page(List<App> found, Map<String, String> query, Set<String> desc, String more) {
        int from = Math.max(Integer.parseInt(query.getOrDefault("index", "1")) - 1, 0);
        int to = Math.min(found.size(), from + Integer.parseInt(query.getOrDefault("nbresults", "1000")));
        List<String> list = new ArrayList<>();
        for (App a : found.subList(Math.min(from, to), to)) {
            list.add(app(a, desc));
        }
        return ok(",\"count\":" + list.size() + more + ",\"appdesclist\":[" + String.join(",", list) + "]");
    }

    private String categoryList(boolean selectionList) {
        List<String> list = new ArrayList<>();
        for (String id : selectionList ? selections.keySet() : categories.keySet()) {
            int count = filter(a -> (selectionList ? a.selections : a.categories).contains(id), Comparator.comparing(a -> a.id)).size();
            String name = selectionList ? selections.get(id)[0] : categories.get(id);
            String item = "{\"categoryid\":" + q(id) + ",\"name\":" + q(name) + ",\"icon\":"
                    + q("http://apps.example/icons/cat" + id + ".png") + ",\"nbapps\":" + count;
            if (selectionList) {
                item += ",\"banniere\":" + q("http://apps.example/banners/" + id + ".png")
                        + ",\"editorial\":" + q(selections.get(id)[1]);
            }
            list.add(item + "}");
        }
        return "[" + String.join(",", list) + "]";
    }

    /** An app object with the fields named by appdesc ("all": every field, details included). */
    private String app(App a, Set<String> desc) {
        boolean all = desc.contains("all");
        List<String> f = new ArrayList<>();
        f.add("\"appid\":" + q(a.id));
        if (all || desc.contains("name")) f.add("\"name\":" + q(a.name));
        if (all || desc.contains("icon")) f.add("\"icon\":" + q("http://apps.example/icons/" + a.id + ".png"));
        if (all || desc.contains("date")) f.add("\"date\":" + q(a.date));
        if (all || desc.contains("categories")) {
            List<String> cats = new ArrayList<>();
            for (String c : a.categories) {
                cats.add("{\"categoryid\":" + q(c) + ",\"name\":" + q(categories.get(c)) + "}");
            }
            f.add("\"categories\":[" + String.join(",", cats) + "]");
        }
        if (all || desc.contains("free")) f.add("\"free\":" + a.free);
        if (all || desc.contains("description_courte")) f.add("\"description_courte\":" + q(a.teaser));
        if (all || desc.contains("downloadurl")) f.add("\"downloadurl\":" + q("http://store.example/details?id=" + a.pkg));
        if (all || desc.contains("note")) f.add("\"note\":" + q(String.format(Locale.US, "%.1f", a.rating())));
        if (all || desc.contains("note_nombre")) f.add("\"note_nombre\":" + q(String.valueOf(a.votes)));
        if (all || desc.contains("editor")) f.add("\"editor\":" + q(a.editor));
        if (all) {
            f.add("\"author\":" + q(a.editor));
            f.add("\"statsrooturl\":" + q("http://apps.example/stats/" + a.id));
            f.add("\"url\":" + q("http://apps.example/app/" + a.id));
            f.add("\"description\":" + q(a.text));
            f.add("\"images\":[{\"lowres\":" + q("http://apps.example/shots/" + a.id + "-low.png")
                    + ",\"highres\":" + q("http://apps.example/shots/" + a.id + "-high.png") + "}]");
            f.add("\"videos\":[]");
        }
        return "{" + String.join(",", f) + "}";
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // -------- promo XML and news RSS --------

    private static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String promoXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<applications>\n");
        for (String[] p : promos) {
            App a = apps.get(p[1]);
            sb.append("<application><ID_APP>").append(a.id).append("</ID_APP><TITLE>").append(x(a.name))
              .append("</TITLE><CATEGORIE>").append(x(categories.get(a.categories.get(0))))
              .append("</CATEGORIE><PRIX>").append(p[2]).append("</PRIX><PRIX_OLD>").append(p[3])
              .append("</PRIX_OLD><NOTE>").append(String.format(Locale.US, "%.1f", a.rating()))
              .append("</NOTE><DESCRIPTION>").append(x(a.teaser)).append("</DESCRIPTION><DATE>").append(a.date)
              .append("</DATE><URL>").append(x("http://store.example/details?id=" + a.pkg))
              .append("</URL><IMAGE>http://promo.example/images/").append(a.id).append(".png</IMAGE></application>\n");
        }
        return sb.append("</applications>\n").toString();
    }

    private String rss(String feed) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>Android " + feed + "</title><link>http://news.example/</link>\n");
        int n = 0;
        for (String[] item : news) {
            if (item[1].equals(feed)) {
                n++;
                sb.append("<item><title>").append(x(item[2])).append("</title><link>http://news.example/")
                  .append(feed).append('/').append(n).append("/</link><pubDate>")
                  .append(RFC822.format(Instant.parse(item[3]))).append("</pubDate><description>")
                  .append(x("<p>" + item[4] + "</p>")).append("</description><content:encoded><![CDATA[<p>")
                  .append(item[4]).append("</p>]]></content:encoded></item>\n");
            }
        }
        return sb.append("</channel></rss>\n").toString();
    }

    // -------- remote alert texts --------

    /** The text of alert id (the ra URL of an alert), in the alert's own JSON form; null if unknown. */
    private byte[] remoteAlert(String id) {
        String[] a = alerts.get(id);
        return a == null ? null : bytes("{\"id\":" + q(a[1]) + ",\"v\":1,\"lu\":" + q("appliscope://alert/showapp/" + a[2])
                + ",\"lm\":" + q(a[3]) + "}");
    }

    // -------- assistance documents --------

    /**
     * An assistance document, named by the request's file (.../moreinfo/<name>.xml of the app's
     * package and version, common/<name>.xml) or content id (/ws/content/<id>/mobile), or the
     * picture a paragraph names (/ws/image/<id>); null for other requests and unknown documents.
     */
    private byte[] assistance(String host, String path) throws IOException {
        String[] p = path.split("/");
        String name = "";
        if (host.equals("apps.example") && path.matches("/download/(ANDROID/.+/moreinfo|common)/[^/]+\\.xml")) {
            name = p[p.length - 1].replace(".xml", "");
        } else if (host.equals("assistance.operator.example") && path.matches("/ws/content/[^/]+/mobile")) {
            name = p[3];
        } else if (host.equals("assistance.operator.example") && path.matches("/ws/image/[^/]+")) {
            return png(host + path);
        }
        List<String[]> doc = assistance.get(name);
        if (doc == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DataSheetParagraphList title=\"")
                .append(x(doc.get(0)[2])).append("\">\n");
        for (String[] f : doc) {
            sb.append("<DataSheetParagraph title=\"").append(x(f[3])).append("\" imageId=\"").append(f[4])
              .append("\"><body>").append(x(f[5])).append("</body></DataSheetParagraph>\n");
        }
        return bytes(sb.append("</DataSheetParagraphList>\n").toString());
    }

    // -------- placeholder images --------

    /** A 16x16 PNG of one colour, taken from the image's URL. */
    static byte[] png(String url) throws IOException {
        int rgb = url.hashCode() & 0xffffff;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int i = 0; i < 16; i++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(data, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
