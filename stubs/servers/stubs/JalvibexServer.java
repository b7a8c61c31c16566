package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server of the issue-reporting library com.jalvibex.library, under
 * http://localhost:8080/jalvibex/. POST session: a token from stubs/data/jalvibex/tokens.json gets a
 * session with that app's settings; any other token is answered valid:false. POST issues (a report's
 * JSON with its token) creates an issue and names where its bundle goes; POST issues/{id}/bundle takes
 * the bundle ("BGSCNT", extension length and JSON naming the files, then each file's length and
 * bytes) and keeps its files with the issue. Any call to echo is answered with its own body.
 */
public final class JalvibexServer {
    private static final String TOKENS = "stubs/data/jalvibex/tokens.json";
    private static final List<String> sessions = Collections.synchronizedList(new ArrayList<>());
    private static final List<Issue> issues = Collections.synchronizedList(new ArrayList<>());

    /**
     * A report the server received: its JSON and, once uploaded, its bundle's files by name.
     */
    public static final class Issue {
        public final String id = UUID.randomUUID().toString();
        public final JsonObject report;
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();

        Issue(JsonObject report) {
            this.report = report;
        }
    }

    private JalvibexServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/jalvibex/session", JalvibexServer::session);
        server.createContext("/jalvibex/issues", JalvibexServer::issues);
        server.createContext("/jalvibex/echo", JalvibexServer::echo);
    }

    /**
     * Answers with what it was sent, for runs that show the library recording an app's HTTP calls.
     */
    private static void echo(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The issues received, in order.
     */
    public static List<Issue> issues() {
        return new ArrayList<>(issues);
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

    private static boolean isKnown(String token) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(TOKENS), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().has(token);
        }
    }

    private static void issues(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.length == 3) {
            JsonObject report = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!report.has("token") || !isKnown(report.get("token").getAsString())) {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
            Issue issue = new Issue(report);
            issues.add(issue);
            JsonObject answer = new JsonObject();
            answer.addProperty("IssueId", issue.id);
            answer.addProperty("UploadUrl", "issues/" + issue.id + "/bundle");
            send(exchange, answer);
            return;
        }
        Issue issue = path.length == 5 && "bundle".equals(path[4]) ? find(path[3]) : null;
        if (issue == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        byte[] header = new byte[6];
        in.readFully(header);
        byte[] extension = new byte[in.readInt()];
        in.readFully(extension);
        if (!"BGSCNT".equals(new String(header, StandardCharsets.US_ASCII))) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        for (JsonElement name : JsonParser.parseString(new String(extension, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("files")) {
            byte[] file = new byte[(int) in.readLong()];
            in.readFully(file);
            issue.files.put(name.getAsString(), file);
        }
        send(exchange, new JsonObject());
    }

    private static Issue find(String id) {
        synchronized (issues) {
            for (Issue issue : issues) {
                if (issue.id.equals(id)) {
                    return issue;
                }
            }
        }
        return null;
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
