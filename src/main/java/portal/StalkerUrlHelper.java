package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to a Stalker (Ministra) portal's portal.php, sent as a MAG box would send them
 * (the same headers and cookie as StalkerPortalPlugin's requests), and the stream URLs built from a
 * portal's address.
 *
 * Every call answers null (or an empty value) on a transport, status or parse failure.
 */
public class StalkerUrlHelper {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ObjectMapper mapper = new ObjectMapper();

    /** The portal's reply body for a query, or null when the call fails or answers non-2xx. */
    static String get(String token, String mac, String timezone, String baseURL, String query) {
        Request.Builder builder = new Request.Builder()
                .url(baseURL + "/portal.php?" + query + "&JsHttpRequest=1-xml")
                .header("Cookie", "adid=751c5db7805b0374d8a4b6c69742d098;mac=" + mac + ";timezone=" + timezone + ";")
                .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3")
                .header("X-User-Agent", "Model: MAG270; Link: WiFi");
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /** The reply's "js" member, or null. */
    static JsonNode js(String body) {
        if (body == null) {
            return null;
        }
        try {
            JsonNode js = mapper.readTree(body).get("js");
            return js == null || js.isNull() ? null : js;
        } catch (Exception e) {
            return null;
        }
    }

    static JSObject toJSObject(JsonNode node) {
        try {
            return node != null && node.isObject() ? new JSObject(node.toString()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One day of a channel's guide (get_simple_data_table). With allPages, pages 2..N are fetched
     * too and their items joined after page 1, so the answer holds the whole day in js.data.
     * Null when page 1 fails.
     */
    public static String fetchChannelEpg(String token, String mac, String timezone, String baseURL, String channelId, String date, boolean allPages) {
        String query = "type=epg&action=get_simple_data_table&ch_id=" + channelId + "&date=" + date + "&p=";
        String first = get(token, mac, timezone, baseURL, query + 1);
        JsonNode js = js(first);
        if (!allPages || js == null || !js.path("data").isArray()) {
            return first;
        }
        int perPage = js.path("max_page_items").asInt(0);
        int pages = perPage > 0 ? (int) Math.ceil((double) js.path("total_items").asInt(0) / perPage) : 1;
        ArrayNode data = (ArrayNode) js.get("data");
        for (int page = 2; page <= pages; page++) {
            JsonNode next = js(get(token, mac, timezone, baseURL, query + page));
            if (next == null || !next.path("data").isArray()) {
                break;
            }
            data.addAll((ArrayNode) next.get("data"));
        }
        ObjectNode root = mapper.createObjectNode();
        root.set("js", js);
        return root.toString();
    }

    /** stb handshake: the portal's js object (it holds the session token), or null. */
    public static JSObject getHandshake(String mac, String timezone, String baseURL) {
        return toJSObject(js(get(null, mac, timezone, baseURL, "type=stb&action=handshake&token=")));
    }

    /** stb get_profile: the portal's js object for the session, or null. */
    public static JSObject getProfile(String token, String mac, String timezone, String baseURL) {
        return toJSObject(js(get(token, mac, timezone, baseURL, "type=stb&action=get_profile")));
    }

    /** A page of a series category (js with data, total_items, max_page_items), or null. */
    public static JSObject getSeriesOrderedList(String token, String mac, String timezone, String baseURL, Integer page, String categoryId, String search) {
        return orderedList("series", token, mac, timezone, baseURL, page, categoryId, search);
    }

    /** A page of a VOD category (js with data, total_items, max_page_items), or null. */
    public static JSObject getVodOrderedList(String token, String mac, String timezone, String baseURL, Integer page, String categoryId, String search) {
        return orderedList("vod", token, mac, timezone, baseURL, page, categoryId, search);
    }

    private static JSObject orderedList(String type, String token, String mac, String timezone, String baseURL, Integer page, String categoryId, String search) {
        String query = "type=" + type + "&action=get_ordered_list&category=" + categoryId + "&p=" + (page == null ? 1 : page)
                + "&sortby=added&search=" + encode(search);
        return toJSObject(js(get(token, mac, timezone, baseURL, query)));
    }

    /**
     * itv get_epg_info for the next period hours: every programme of every channel (js.data maps
     * channel ids to programme arrays; an array answer is taken as it is). Empty on failure.
     */
    public static JSArray getEpgPeriod(String token, String mac, String timezone, String baseURL, Integer period) {
        JSArray programs = new JSArray();
        JsonNode js = js(get(token, mac, timezone, baseURL, "type=itv&action=get_epg_info&period=" + period));
        JsonNode data = js == null ? null : js.get("data");
        if (data == null) {
            return programs;
        }
        Iterable<JsonNode> lists = data.isArray() ? java.util.List.of(data) : data;
        for (JsonNode list : lists) {
            for (JsonNode item : list) {
                JSObject program = toJSObject(item);
                if (program != null) {
                    programs.put(program);
                }
            }
        }
        return programs;
    }

    /** True when the address answers a handshake as a Stalker portal (a js object with a token). */
    public static boolean validatePortal(String url) {
        if (url == null) {
            return false;
        }
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        JsonNode js = js(get(null, "00:1A:79:00:00:00", "UTC", base, "type=stb&action=handshake&token="));
        return js != null && js.hasNonNull("token");
    }

    /** A live stream on a portal's play endpoint: m3u8 for "modern" playback, ts otherwise. */
    public static String buildStreamUrl(String serverUrl, String mac, String stream, boolean modern) {
        return serverUrl + "/play/live.php?mac=" + mac + "&stream=" + stream + "&extension=" + (modern ? "m3u8" : "ts");
    }

    /** A channel's archive stream for timeshift: its HLS playlist, or its MPEG-TS stream. */
    public static String buildTimeshiftUrl(String serverUrl, String token, String channelPath, boolean m3u8) {
        return serverUrl + "/" + channelPath + (m3u8 ? "/index.m3u8" : "/mpegts") + "?token=" + token;
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
