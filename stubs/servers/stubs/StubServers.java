package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * Stand-ins for the servers the app and its libraries talk to, which can't be had here. They run on
 * this machine only and are started once per JVM by the tests, the start command and CI (through the
 * tests). Each stand-in registers its paths on the shared server at {@link #PORT}.
 */
public final class StubServers {
    /** Port of the shared server; the bundled configurations name http://localhost:8080/... */
    public static final int PORT = 8080;

    private static HttpServer web;

    private StubServers() {
    }

    public static synchronized void start() throws IOException {
        if (web != null) {
            return;
        }
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        web.setExecutor(Executors.newCachedThreadPool());
        JalvibexServer.register(web);
        web.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers running on http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }
}
