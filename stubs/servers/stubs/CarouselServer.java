package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the server of sdkcore's image carousel, built from stubs/data/carousel/:
 * GET /carousel/{list}.json answers the slide list {list}.json as [{"image": url, "link": url}];
 * GET /carousel/images/{name}{suffix}.png answers images/{name}.png for any size suffix the carousel
 * inserts ("_2x", "_landscape_1.5x"...), 404 when there is none; GET /carousel/pages/{name}.html is
 * the page a slide links to. Also serves notifiui's terms of use page, /notifi/terms-of-use.html.
 */
public final class CarouselServer {
    private static final Path DATA = Paths.get("stubs", "data", "carousel");

    private CarouselServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/carousel/", CarouselServer::handle);
        server.createContext("/notifi/terms-of-use.html", exchange -> send(exchange, 200, "text/html",
                page("Terms of Use", "Alerts are sent to the contacts you register. Message and data rates may apply.")));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/carousel/".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/carousel/";
        if (path.startsWith("images/") && path.endsWith(".png")) {
            String name = path.substring("images/".length(), path.length() - ".png".length()).split("_")[0];
            Path image = DATA.resolve("images").resolve(name + ".png");
            if (Files.isRegularFile(image)) {
                send(exchange, 200, "image/png", Files.readAllBytes(image));
                return;
            }
        } else if (path.startsWith("pages/") && path.endsWith(".html")) {
            JsonObject slide = findSlide("slides", path.substring("pages/".length(), path.length() - ".html".length()));
            if (slide != null) {
                send(exchange, 200, "text/html", page(slide.get("title").getAsString(), ""));
                return;
            }
        } else if (path.endsWith(".json") && !path.contains("/") && Files.isRegularFile(DATA.resolve(path))) {
            JsonArray slides = new JsonArray();
            for (JsonElement element : readList(path)) {
                String name = element.getAsJsonObject().get("name").getAsString();
                JsonObject slide = new JsonObject();
                slide.addProperty("image", base + "images/" + name + ".png");
                slide.addProperty("link", base + "pages/" + name + ".html");
                slides.add(slide);
            }
            send(exchange, 200, "application/json", slides.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray readList(String file) throws IOException {
        return new Gson().fromJson(Files.readString(DATA.resolve(file)), JsonArray.class);
    }

    private static JsonObject findSlide(String list, String name) throws IOException {
        for (JsonElement element : readList(list + ".json")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
