package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the server of the issue-reporting library com.jalvibex.library, under
 * http://localhost:8080/jalvibex/. POST session: a token from stubs/data/jalvibex/tokens.json gets a
 * session with that app's settings; any other token is answered valid:false.
 */
public final class JalvibexServer {
    private static final String TOKENS = "stubs/data/jalvibex/tokens.json";
    private static final List<String> sessions = Collections.synchronizedList(new ArrayList<>());

    private JalvibexServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/jalvibex/session", JalvibexServer::session);
    }

    /**
     * The tokens that started a session, in order.
     */
    public static List<String> sessions() {
        return new ArrayList<>(sessions);
    }

    private static void session(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String token = request.has("token") ? request.get("token").getAsString() : "";
        JsonObject app;
        try (Reader reader = Files.newBufferedReader(Paths.get(TOKENS), StandardCharsets.UTF_8)) {
            app = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(token);
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("valid", app != null);
        if (app != null) {
            sessions.add(token);
            answer.addProperty("sessionId", UUID.randomUUID().toString());
            answer.addProperty("minSdkVersion", app.get("minSdkVersion").getAsString());
            answer.addProperty("sdkSupported", true);
            answer.add("settings", app.getAsJsonObject("settings"));
        }
        send(exchange, answer);
    }

    static void send(HttpExchange exchange, Object answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
