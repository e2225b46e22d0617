package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the tracking server that the tracking library (com.garbevan.tracking) talks to.
 * GET /usersample registers an install: each AndroidId gets an app-instance uid and a population
 * sample id, the same ones when it asks again. POST /track and POST /attribution take one JSON event
 * each; they are kept and printed. Start: java stubs/standin/TrackingServer.java [port], 8652 by
 * default, on 127.0.0.1.
 */
public class TrackingServer {

    private final HttpServer server;
    private final Map<String, String[]> registrations = new HashMap<>();
    private final Map<String, List<String>> events = new HashMap<>();

    public TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/usersample", this::register);
        server.createContext("/track", this::collect);
        server.createContext("/attribution", this::collect);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON events received on a path, oldest first. */
    public synchronized List<String> events(String path) {
        return new ArrayList<>(events.getOrDefault(path, new ArrayList<>()));
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String androidId = query.get("AndroidId");
        if (androidId == null) {
            answer(exchange, 400, "{\"error\":\"AndroidId is required\"}");
            return;
        }
        String[] registration;
        synchronized (this) {
            registration = registrations.computeIfAbsent(androidId, id -> new String[]{
                    UUID.randomUUID().toString(), Integer.toString(registrations.size() + 1)});
        }
        answer(exchange, 200, "{\"aiu\":\"" + registration[0] + "\",\"popSampleId\":" + registration[1] + "}");
    }

    private void collect(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{}");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String json = body.toString(StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            events.computeIfAbsent(path, p -> new ArrayList<>()).add(json);
        }
        System.out.println("tracking " + path + " " + json);
        answer(exchange, 200, "{}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8652;
        new TrackingServer(port);
        System.out.println("tracking stand-in on http://127.0.0.1:" + port);
    }
}
