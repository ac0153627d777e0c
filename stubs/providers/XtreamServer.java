/*
 * Stand-in for an Xtream Codes server's player_api.php (used by the Xtream plugin), on 127.0.0.1.
 * It answers from a JSON data file: "accounts" [{username, password, ...}], "server_info",
 * "live_categories", "live_streams", "vod_categories", "vod_streams", "vod_info" {vod_id: info},
 * "series_categories", "series", "series_info" {series_id: info}, and "redirects" {path: location}
 * for any other path (answered 302). Unknown credentials get {"user_info":{"auth":0}}.
 * Run: java providers.XtreamServer data.json [port]
 */
package providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * A path other than player_api.php gets a 302 to its redirects entry, or a 404 when there is none.
 * For player_api.php, the username and password must match an account, and the last match wins.
 * With no action, the reply is a copy of that account with auth 1, plus server_info. Stream lists
 * are filtered by category_id when it is given, and an unknown action or info id yields [].
 */
public final class XtreamServer extends StubServer {

    public XtreamServer(JsonNode data, int port) throws IOException {
        super(data, port);
    }

    public static void main(String[] args) throws Exception {
        run("XtreamServer", args, XtreamServer::new);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith("/player_api.php")) {
            JsonNode location = data.path("redirects").get(path);
            if (location == null) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            exchange.getResponseHeaders().set("Location", location.asText());
            send(exchange, 302, "text/plain", "");
            return;
        }
        Map<String, String> q = query(exchange);
        JsonNode account = null;
        for (JsonNode a : data.path("accounts")) {
            if (a.path("username").asText().equals(q.get("username")) && a.path("password").asText().equals(q.get("password"))) {
                account = a;
            }
        }
        if (account == null) {
            sendJson(exchange, 200, "{\"user_info\":{\"auth\":0}}");
            return;
        }
        String action = q.get("action");
        String category = q.get("category_id");
        if (action == null) {
            ObjectNode info = JSON.createObjectNode();
            info.set("user_info", ((ObjectNode) account.deepCopy()).put("auth", 1));
            info.set("server_info", data.path("server_info"));
            sendJson(exchange, 200, info);
            return;
        }
        switch (action) {
            case "get_live_categories": sendJson(exchange, 200, data.path("live_categories")); break;
            case "get_vod_categories": sendJson(exchange, 200, data.path("vod_categories")); break;
            case "get_series_categories": sendJson(exchange, 200, data.path("series_categories")); break;
            case "get_live_streams": sendJson(exchange, 200, where(data.path("live_streams"), "category_id", category)); break;
            case "get_vod_streams": sendJson(exchange, 200, where(data.path("vod_streams"), "category_id", category)); break;
            case "get_series": sendJson(exchange, 200, where(data.path("series"), "category_id", category)); break;
            case "get_vod_info": sendJson(exchange, 200, orEmpty(data.path("vod_info").get(String.valueOf(q.get("vod_id"))))); break;
            case "get_series_info": sendJson(exchange, 200, orEmpty(data.path("series_info").get(String.valueOf(q.get("series_id"))))); break;
            default: sendJson(exchange, 200, "[]");
        }
    }

    private static Object orEmpty(JsonNode node) {
        return node == null ? "[]" : node;
    }
}
