package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the configuration file servers (https://config.example/production/ and
 * https://config-test.example/test/, which stubs/hosts points at this machine). Serves
 * config_android[_env]_<version>.json from stubs/data/config_android[_env].json when that newer copy
 * exists, else from the bundled src/main/res/raw file, with an ETag (a hash of the content), and
 * answers 304 to a matching If-None-Match.
 * TLS: a self-signed certificate for config.example, config-test.example and localhost, made by the
 * JDK's keytool during the build (build/AndroidPrep.java) in target/stub-tls.p12, the key store that
 * javax.net.ssl.trustStore names (surefire's argLine sets it, so the test JVM trusts exactly this
 * certificate).
 */
final class ConfigServer {
    static final int PORT = 443;
    private static final String PASSWORD = "stubpass";
    private static final Pattern FILE = Pattern.compile("(config_android(?:_[a-z]+)?)_[0-9_]+\\.json");

    private ConfigServer() {
    }

    static void start() throws IOException {
        SSLContext tls;
        try {
            tls = sslContext();
        } catch (Exception e) {
            throw new IOException("no TLS key for the stand-in config server", e);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(StubServers.HOST, PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/test/", ConfigServer::serve);
        server.createContext("/production/", ConfigServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m = FILE.matcher(path.substring(path.lastIndexOf('/') + 1));
        Path file = null;
        if (m.matches()) {
            file = Paths.get("stubs", "data", m.group(1) + ".json");
            if (!Files.exists(file)) {
                file = Paths.get("src", "main", "res", "raw", m.group(1) + ".json");
            }
        }
        if (file == null || !Files.exists(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String etag;
        try {
            etag = '"' + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body)) + '"';
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static SSLContext sslContext() throws Exception {
        Path keyStore = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
