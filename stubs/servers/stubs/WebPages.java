/*
 * Registers the page handlers on the shared server, reading stitch.json and notifi-config.json
 * once at registration, so the bill lists by account number and the configuration entries stay in
 * memory for later requests. Handlers read URL-encoded form fields from the request body through
 * form, build HTML with page, and write each reply through send, which sets a UTF-8 content type
 * and the exact body length.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-ins for the web pages the app shows or fetches: the payment portal (a billing service: a
 * plain page that shows what it was posted and takes no payment), the guest payment page, the
 * outage map page, the energy usage page built from the bills in stubs/data/stitch.json, and the
 * notification configuration from stubs/data/notifi-config.json.
 */
final class WebPages {
    private WebPages() {
    }

    static void register(HttpServer server, String dataDir) throws IOException {
        Map<String, JsonElement> usage = new LinkedHashMap<>();
        for (JsonElement account : new Gson().fromJson(Files.readString(Paths.get(dataDir, "stitch.json")), JsonObject.class)
                .getAsJsonArray("accounts")) {
            usage.put(account.getAsJsonObject().get("customerAccount").getAsString(), account.getAsJsonObject().get("bills"));
        }
        JsonObject notifiConfig = new Gson().fromJson(Files.readString(Paths.get(dataDir, "notifi-config.json")), JsonObject.class);

        server.createContext("/payments/portal", exchange -> {
            Map<String, String> form = form(exchange);
            send(exchange, 200, "text/html", page("Payments",
                    "<p>Account: " + form.get("CustomerAccountNumber") + "</p><p>Command: " + form.get("command") + "</p>"
                            + "<p>No payment is taken here.</p>"));
        });
        server.createContext("/payments/guest", exchange ->
                send(exchange, 200, "text/html", page("Guest payment", "<p>Enter your account number to pay.</p>")));
        server.createContext("/outage-map/", exchange ->
                send(exchange, 200, "text/html", page("Outage map", "<p>No outages are shown near you.</p>")));
        server.createContext("/energy-usage/", exchange -> {
            Map<String, String> form = form(exchange);
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token == null || token.isEmpty()) {
                send(exchange, 401, "text/html", page("Energy usage", "<p>Sign in first.</p>"));
                return;
            }
            JsonElement bills = usage.get(form.get("accountId"));
            StringBuilder rows = new StringBuilder("<table><tr><th>Bill date</th><th>kWh</th></tr>");
            if (bills != null) {
                for (JsonElement bill : bills.getAsJsonArray()) {
                    rows.append("<tr><td>").append(bill.getAsJsonObject().get("date").getAsString())
                            .append("</td><td>").append(bill.getAsJsonObject().get("kwh").getAsInt()).append("</td></tr>");
                }
            }
            exchange.getResponseHeaders().add("Set-Cookie", "usageSession=" + form.get("accountId") + "; Path=/");
            send(exchange, 200, "text/html", page("Energy usage for account " + form.get("accountId"), rows + "</table>"
                    + "<p>Your other accounts: " + form.get("otherAccounts") + "</p>"));
        });
        server.createContext("/notifi-config/", exchange -> {
            // GET /notifi-config/{path}/config.json
            String[] parts = exchange.getRequestURI().getPath().split("/");
            JsonElement config = parts.length == 4 && "config.json".equals(parts[3]) ? notifiConfig.get(parts[2]) : null;
            if (config == null) {
                send(exchange, 404, "application/json", "{\"message\":\"No configuration\"}");
            } else {
                send(exchange, 200, "application/json", config.toString());
            }
        });
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
