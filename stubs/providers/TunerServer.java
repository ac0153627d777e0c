/*
 * Stand-in for the EBOX / Tuner account API (used by auth.TunerAuth for the EBOX and Tuner
 * plugins), on 127.0.0.1. It answers from a JSON data file: "accounts" [{username, password}] and
 * "channels" [...]. POST /api/login {username, password, deviceId} issues a token for that device
 * (401 for unknown credentials); GET /api/channels with "Authorization: Bearer <token>" and
 * "X-Device-Id" answers the channels for a token it issued to that device (401 otherwise).
 * Run: java providers.TunerServer data.json [port]; point the app at it with -Dtuner.base=<url>.
 */
package providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TunerServer extends StubServer {

    /** token -> device id it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public TunerServer(JsonNode data, int port) throws IOException {
        super(data, port);
    }

    public static void main(String[] args) throws Exception {
        run("TunerServer", args, TunerServer::new);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/login") && exchange.getRequestMethod().equals("POST")) {
            JsonNode login = JSON.readTree(body(exchange));
            for (JsonNode a : data.path("accounts")) {
                if (a.path("username").asText().equals(login.path("username").asText())
                        && a.path("password").asText().equals(login.path("password").asText())) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, login.path("deviceId").asText());
                    sendJson(exchange, 200, JSON.createObjectNode().put("token", token));
                    return;
                }
            }
            sendJson(exchange, 401, "{\"error\":\"bad credentials\"}");
        } else if (path.equals("/api/channels")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
            if (device == null || !device.equals(tokens.get(token))) {
                sendJson(exchange, 401, "{\"error\":\"bad token\"}");
                return;
            }
            sendJson(exchange, 200, data.path("channels"));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }
}
