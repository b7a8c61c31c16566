package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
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
 * feedback/messages, feedback/send and feedback/read keep each device's conversation with the
 * developers, who answer through reply(). ws://localhost:8081/ echoes web socket messages.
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
        server.createContext("/jalvibex/feedback", JalvibexServer::feedback);
        startWebSocketEcho();
    }

    /** Port of the web socket echo (ws://localhost:8081/), beside the shared server. */
    public static final int WEB_SOCKET_PORT = 8081;

    /**
     * A web socket echo for runs that show the library recording an app's web socket: each text
     * message comes back as it was sent, a close is answered with a close, a ping with a pong.
     */
    private static void startWebSocketEcho() {
        try {
            ServerSocket server = new ServerSocket(WEB_SOCKET_PORT, 50, StubServers.HOST);
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> echoWebSocket(socket), "jalvibex-ws-echo").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "jalvibex-ws-accept");
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void echoWebSocket(Socket socket) {
        try (Socket open = socket) {
            DataInputStream in = new DataInputStream(open.getInputStream());
            OutputStream out = open.getOutputStream();
            String key = "";
            // Only the Sec-WebSocket-Key header is read. The request line and the Upgrade,
            // Connection and Sec-WebSocket-Version headers go unchecked, so any request whose
            // headers end in an empty line gets 101. The web socket standard instead has a server
            // refuse a malformed opening handshake.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring("sec-websocket-key:".length()).trim();
                }
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            while (true) {
                // The FIN and RSV bits of the first byte are dropped, and each frame is echoed on
                // its own with FIN set. A fragmented message is therefore not gathered into one
                // message as the web socket standard describes, and a continuation frame goes back
                // with opcode 0 as a final frame.
                int opcode = in.readUnsignedByte() & 0x0F;
                int length = in.readUnsignedByte() & 0x7F;
                length = length == 126 ? in.readUnsignedShort() : length == 127 ? (int) in.readLong() : length;
                // Four mask bytes are read for every frame without looking at the MASK bit. The
                // web socket standard has a server close the connection when a client frame comes
                // unmasked.
                byte[] mask = new byte[4];
                in.readFully(mask);
                byte[] payload = new byte[length];
                in.readFully(payload);
                for (int i = 0; i < length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                out.write(0x80 | (opcode == 9 ? 10 : opcode));
                if (length < 126) {
                    out.write(length);
                } else {
                    out.write(126);
                    out.write(length >> 8);
                    out.write(length);
                }
                out.write(payload);
                out.flush();
                if (opcode == 8) {
                    return;
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // the client went away
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * The feedback conversation of each device, oldest first.
     */
    private static final Map<String, List<JsonObject>> conversations = new ConcurrentHashMap<>();

    /**
     * The developer answers the device; the library's chat finds it when it asks for new messages.
     */
    public static JsonObject reply(String deviceId, String text) {
        return add(deviceId, "Developer", "Unread", text, null);
    }

    /** Drops a device's conversation, so a run starts it anew. */
    public static void forget(String deviceId) {
        conversations.remove(deviceId);
    }

    public static List<JsonObject> conversation(String deviceId) {
        return new ArrayList<>(conversations.computeIfAbsent(deviceId, id -> Collections.synchronizedList(new ArrayList<>())));
    }

    private static synchronized JsonObject add(String deviceId, String type, String status, String text, String appVersion) {
        List<JsonObject> messages = conversations.computeIfAbsent(deviceId, id -> Collections.synchronizedList(new ArrayList<>()));
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("type", type);
        message.addProperty("status", status);
        message.addProperty("text", text);
        long last = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).get("timestamp").getAsLong();
        message.addProperty("timestamp", Math.max(System.currentTimeMillis(), last + 1));
        if (appVersion != null) {
            message.addProperty("appVersion", appVersion);
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonElement before = messages.get(i).get("appVersion");
                if (before != null) {
                    if (!before.getAsString().equals(appVersion)) {
                        message.addProperty("versionChangedFrom", before.getAsString());
                    }
                    break;
                }
            }
        }
        messages.add(message);
        return message;
    }

    /**
     * messages: a page before a time (newest last) or all after one; send: the user's message;
     * read: marks developer messages read.
     */
    private static void feedback(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!request.has("token") || !isKnown(request.get("token").getAsString())) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        String deviceId = request.get("deviceId").getAsString();
        String action = exchange.getRequestURI().getPath().substring("/jalvibex/feedback/".length());
        JsonObject answer = new JsonObject();
        List<JsonObject> messages = conversation(deviceId);
        if ("messages".equals(action)) {
            JsonArray page = new JsonArray();
            if (request.has("after")) {
                long after = request.get("after").getAsLong();
                messages.stream().filter(m -> m.get("timestamp").getAsLong() > after).forEach(page::add);
            } else {
                long before = request.has("before") ? request.get("before").getAsLong() : Long.MAX_VALUE;
                int limit = request.get("limit").getAsInt();
                List<JsonObject> older = new ArrayList<>();
                messages.stream().filter(m -> m.get("timestamp").getAsLong() < before).forEach(older::add);
                older.subList(Math.max(0, older.size() - limit), older.size()).forEach(page::add);
                answer.addProperty("endReached", older.size() <= limit);
            }
            answer.add("messages", page);
        } else if ("send".equals(action)) {
            String appVersion = request.has("appVersion") ? request.get("appVersion").getAsString() : null;
            answer.add("message", add(deviceId, "User", "Read", request.get("text").getAsString(), appVersion));
        } else if ("read".equals(action)) {
            for (JsonElement id : request.getAsJsonArray("ids")) {
                messages.stream().filter(m -> m.get("id").getAsString().equals(id.getAsString())).forEach(m -> m.addProperty("status", "Read"));
            }
        }
        send(exchange, answer);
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
