package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the news feed server: an RSS 2.0 document built from the items in
 * stubs/data/news.json, at http://localhost/news/feed.xml. NewsServiceManager keeps only the scheme
 * and host of the feed URL, so this listens on port 80 of this machine.
 */
public final class NewsServer {
    private static final DateTimeFormatter RSS_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /** While set, the feed answers 503, as a server that is down does. */
    public static volatile boolean down;

    private NewsServer() {
    }

    static void start(String dataDir) throws IOException {
        List<Map<String, String>> items = new Gson().fromJson(
                Files.readString(Paths.get(dataDir, "news.json")), new TypeToken<List<Map<String, String>>>() { }.getType());
        HttpServer server = HttpServer.create(new InetSocketAddress(StubServers.HOST, 80), 0);
        server.createContext("/news/feed.xml", exchange -> {
            if (down) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] body = rss(items).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    static String rss(List<Map<String, String>> items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>SMECO News</title><link>http://localhost/news/</link><description>News</description>");
        for (Map<String, String> item : items) {
            xml.append("<item><title>").append(item.get("title")).append("</title>")
                    .append("<description><![CDATA[").append(item.get("description")).append("]]></description>")
                    .append("<pubDate>").append(RSS_DATE.format(OffsetDateTime.parse(item.get("date")))).append("</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }
}
