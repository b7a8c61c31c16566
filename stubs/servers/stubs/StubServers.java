package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

/**
 * Stand-ins for the servers the app and its libraries talk to, which can't be had here. They run on
 * this machine only and are started once per JVM by the tests, the start command and CI (through the
 * tests). Each stand-in registers its paths on the shared server at {@link #PORT}.
 */
public final class StubServers {
    /** Port of the shared server; the bundled configurations name http://localhost:8080/... */
    public static final int PORT = 8080;

    /** The address the hosts file (-Djdk.net.hosts.file) gives localhost: the stand-ins listen there. */
    static final InetAddress HOST = localhost();
    /** Seed data of the stand-ins. */
    static final String DATA = System.getProperty("stubs.data", "stubs/data");

    private StubServers() {
    }

    public static synchronized void start() throws IOException {
        // Robolectric loads this class once per sandbox, so the mark that the servers run is kept
        // where every class loader of the JVM sees it.
        if (System.getProperty("stubs.started") != null) {
            return;
        }
        HttpServer web = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        web.setExecutor(Executors.newCachedThreadPool());
        WebPages.register(web, DATA);
        StitchServer.register(web);
        CarouselServer.register(web);
        JalvibexServer.register(web);
        web.start();
        NewsServer.start(DATA);
        ConfigServer.start();
        System.setProperty("stubs.started", "true");
    }

    private static InetAddress localhost() {
        try {
            return InetAddress.getByName("localhost");
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers running on http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }
}
