/*
 * Shared part of the provider API stand-ins in this package (Stalker portal, Xtream, RTC
 * BpiAppServer, EBOX/Tuner): an HTTP server on 127.0.0.1 that answers from a JSON data file it is
 * given. The real servers are outside services that cannot be had here.
 */
package providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The constructor binds a loopback HttpServer that passes every request to handle, turns any
 * thrown exception into a 500 text reply and always closes the exchange afterwards. Handlers share
 * the static helpers. query and form decode URL-encoded pairs, and a later duplicate name
 * overwrites an earlier one. send writes UTF-8 text and sends no body when the text is empty.
 * where filters an array by one field's text. run starts the server and returns while its thread
 * keeps serving.
 */
public abstract class StubServer implements AutoCloseable {

    protected static final ObjectMapper JSON = new ObjectMapper();

    protected final JsonNode data;
    private final HttpServer server;

    /** Starts on 127.0.0.1 (port 0: any free port), answering from data. */
    protected StubServer(JsonNode data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    protected abstract void handle(HttpExchange exchange) throws Exception;

    public static JsonNode load(String path) throws IOException {
        return JSON.readTree(new File(path));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    protected static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    protected static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> decode(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    protected static void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
        send(exchange, status, "application/json", value instanceof String ? (String) value : JSON.writeValueAsString(value));
    }

    protected static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The items of an array member whose field equals value (all items when value is null). */
    protected static java.util.List<JsonNode> where(JsonNode array, String field, String value) {
        java.util.List<JsonNode> items = new java.util.ArrayList<>();
        for (JsonNode item : array) {
            if (value == null || value.equals(item.path(field).asText())) {
                items.add(item);
            }
        }
        return items;
    }

    /** Runs a server from the command line until killed: args are the data file and an optional port. */
    protected static void run(String name, String[] args, Factory factory) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java providers." + name + " data.json [port]");
            System.exit(2);
        }
        StubServer server = factory.create(load(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(name + " listening on " + server.url());
    }

    protected interface Factory {
        StubServer create(JsonNode data, int port) throws IOException;
    }
}
