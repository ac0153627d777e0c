/*
 * Stand-in for a Stalker (Ministra) portal's portal.php (used by the StalkerPortal plugin and
 * portal.StalkerUrlHelper), on 127.0.0.1. It answers from a JSON data file:
 *   "accounts" [{mac, profile, account_info}], "max_page_items" (default 10),
 *   "genres", "channels" [{id, name, cmd, tv_genre_id}], "links" {cmd: stream url},
 *   "epg" {channel id: [{name, descr, start_timestamp, stop_timestamp}]},
 *   "vod_categories", "vod" [{id, name, category_id}], "series_categories",
 *   "series" [{id, name, category_id}], "seasons" {movie id: [...]}.
 * stb handshake issues a token to the mac of the "mac" cookie (any mac); every other call needs
 * "Authorization: Bearer <token>" issued to an account's mac (else 401 "Authorization failed.").
 * Guide days are read in the zone of the "timezone" cookie (UTC when absent).
 * Run: java providers.StalkerPortalServer data.json [port]; the app's baseURL is the printed URL.
 */
package providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each portal.php request is handled in one pass. The account is the one whose mac matches the mac
 * cookie, ignoring case; if several match, the last one is used. An stb handshake is answered
 * before any check and stores a new token in memory against the cookie's exact mac. Every other
 * call passes only when its Bearer token maps to that same mac string. It is then routed on "type
 * action" and wrapped as {js: ...}, and unknown pairs give an empty array. Lists go through paged,
 * which returns page p (at least 1) of perPage items, so page 2 at 10 per page covers indexes 10
 * to 19. get_epg_info keeps programmes that overlap the next period hours (3 by default).
 */
public final class StalkerPortalServer extends StubServer {

    /** token -> mac it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public StalkerPortalServer(JsonNode data, int port) throws IOException {
        super(data, port);
    }

    public static void main(String[] args) throws Exception {
        run("StalkerPortalServer", args, StalkerPortalServer::new);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestURI().getPath().endsWith("/portal.php")) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> q = query(exchange);
        Map<String, String> cookies = cookies(exchange.getRequestHeaders().getFirst("Cookie"));
        String mac = cookies.getOrDefault("mac", "");
        JsonNode account = null;
        for (JsonNode a : data.path("accounts")) {
            if (a.path("mac").asText().equalsIgnoreCase(mac)) {
                account = a;
            }
        }
        String type = q.getOrDefault("type", "");
        String action = q.getOrDefault("action", "");
        if (type.equals("stb") && action.equals("handshake")) {
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            tokens.put(token, mac);
            ObjectNode js = JSON.createObjectNode().put("token", token).put("random", UUID.randomUUID().toString());
            sendJson(exchange, 200, JSON.createObjectNode().set("js", js));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        if (account == null || !mac.equals(tokens.get(token))) {
            send(exchange, 401, "text/plain", "Authorization failed.");
            return;
        }
        ZoneId zone = ZoneId.of(cookies.getOrDefault("timezone", "UTC"));
        int page = Math.max(1, parseInt(q.get("p"), 1));
        JsonNode js;
        switch (type + " " + action) {
            case "stb get_profile": js = account.path("profile"); break;
            case "account_info get_main_info": js = account.path("account_info"); break;
            case "itv get_genres": js = data.path("genres"); break;
            case "vod get_categories": js = data.path("vod_categories"); break;
            case "series get_categories": js = data.path("series_categories"); break;
            case "itv get_all_channels": js = paged(list(data.path("channels")), 1, Integer.MAX_VALUE); break;
            case "itv get_ordered_list":
                js = paged(where(data.path("channels"), "tv_genre_id", blankToNull(q.get("genre"))), page, perPage());
                break;
            case "vod get_ordered_list":
            case "series get_ordered_list":
                if (q.get("movie_id") != null) {
                    js = paged(list(data.path("seasons").path(q.get("movie_id"))), page, perPage());
                } else {
                    List<JsonNode> items = new ArrayList<>();
                    String search = q.getOrDefault("search", "").toLowerCase();
                    for (JsonNode item : where(data.path(type), "category_id", blankToNull(q.get("category")))) {
                        if (item.path("name").asText().toLowerCase().contains(search)) {
                            items.add(item);
                        }
                    }
                    js = paged(items, page, perPage());
                }
                break;
            case "itv create_link":
            case "tv_archive create_link":
            case "vod create_link": {
                String cmd = q.getOrDefault("cmd", "");
                js = JSON.createObjectNode().put("cmd", data.path("links").path(cmd).asText("")).put("id", cmd);
                break;
            }
            case "epg get_simple_data_table": {
                List<JsonNode> day = new ArrayList<>();
                for (JsonNode p : data.path("epg").path(q.getOrDefault("ch_id", ""))) {
                    String date = Instant.ofEpochSecond(p.path("start_timestamp").asLong()).atZone(zone).toLocalDate().toString();
                    if (date.equals(q.get("date"))) {
                        day.add(p);
                    }
                }
                js = paged(day, page, perPage());
                break;
            }
            case "itv get_epg_info": {
                long now = System.currentTimeMillis() / 1000;
                long end = now + parseInt(q.get("period"), 3) * 3600L;
                ObjectNode byChannel = JSON.createObjectNode();
                data.path("epg").fields().forEachRemaining(e -> {
                    ArrayNode programmes = byChannel.putArray(e.getKey());
                    for (JsonNode p : e.getValue()) {
                        if (p.path("stop_timestamp").asLong() > now && p.path("start_timestamp").asLong() < end) {
                            programmes.add(p);
                        }
                    }
                });
                js = JSON.createObjectNode().set("data", byChannel);
                break;
            }
            default:
                js = JSON.createArrayNode();
        }
        sendJson(exchange, 200, JSON.createObjectNode().set("js", js));
    }

    private int perPage() {
        return data.path("max_page_items").asInt(10);
    }

    private static ObjectNode paged(List<JsonNode> items, int page, int perPage) {
        ObjectNode js = JSON.createObjectNode()
                .put("total_items", items.size())
                .put("max_page_items", perPage == Integer.MAX_VALUE ? items.size() : perPage)
                .put("cur_page", page)
                .put("selected_item", 0);
        ArrayNode data = js.putArray("data");
        long from = (long) (page - 1) * perPage;
        for (long i = from; i < items.size() && i < from + perPage; i++) {
            data.add(items.get((int) i));
        }
        return js;
    }

    private static List<JsonNode> list(JsonNode array) {
        return where(array, "", null);
    }

    private static String blankToNull(String s) {
        return s == null || s.isEmpty() || s.equals("*") ? null : s;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> cookies = new ConcurrentHashMap<>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }
}
