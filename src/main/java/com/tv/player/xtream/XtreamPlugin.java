/*
 * Builds GET requests to baseURL plus /player_api.php from a data object sent by JavaScript, using
 * URL-encoded credentials and a per-method action parameter, and hands them to one shared OkHttp
 * client. executeAsync starts a thread that only enqueues the request. ResponseCallback later
 * resolves the call with the raw body string, with "{}" on a non-2xx status, or with an ipBanned
 * marker on a transport failure. getRedirectedUrl differs: it blocks on its own client with
 * redirects turned off and returns the Location header. encodeCredentials runs before each URL is
 * built, because the query is formed by plain string concatenation.
 */
package com.tv.player.xtream;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@CapacitorPlugin(name = "Xtream")
public class XtreamPlugin extends Plugin {

    /**
     * Shared by every request method, so they reuse its connection pool and dispatcher;
     * getRedirectedUrl builds a separate client instead.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static void executeAsync(Request r, PluginCall call) {
        new Thread(() -> execute(r, call)).start();
    }

    /**
     * enqueue hands the request to OkHttp's dispatcher, so this thread ends right away and ret is
     * filled and resolved later by ResponseCallback on an OkHttp thread.
     */
    private static void execute(Request r, PluginCall call) {
        final JSObject ret = new JSObject();
        final Call httpCall = client.newCall(r);
        httpCall.enqueue(new ResponseCallback(ret, call));
    }

    /** Puts username and password back URL-encoded, as the query strings below take them. */
    private static void encodeCredentials(JSObject data) {
        // A password such as a&b=c becomes a%26b%3Dc, so its & and = cannot split the query into
        // extra parameters, and spaces become +. The caller's data object is changed in place, so
        // later reads return the encoded form.
        data.put("username", URLEncoder.encode(data.getString("username"), StandardCharsets.UTF_8));
        data.put("password", URLEncoder.encode(data.getString("password"), StandardCharsets.UTF_8));
    }

    @PluginMethod
    public void getAccountInfo(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        // baseURL is prepended as given: a baseURL of B with user U and password P yields
        // B/player_api.php?username=U&password=P.
        Request r = new Request.Builder().url(
                 data.getString("baseURL") +
                "/player_api.php?username=" + data.getString("username") + "&password=" + data.getString("password")).build();
        // No action parameter is sent here; the call resolves later through ResponseCallback with
        // the response body as a string.
        executeAsync(r, call);
    }

    @PluginMethod
    public void getCategories(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        // Same query as getAccountInfo plus action=get_live_categories.
        Request r = new Request.Builder().url(
                data.getString("baseURL") +
                         "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") + "&action=get_live_categories").build();
        executeAsync(r, call);
    }

    @PluginMethod
    public void getChannels(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        Request r = new Request.Builder().url(
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") + "&action=get_live_streams").build();
        executeAsync(r, call);
    }

    /**
     * Unlike the other methods, this one sends no data object and takes a plain url, running
     * synchronously inside the plugin method instead of on a new thread.
     */
    @PluginMethod
    public void getRedirectedUrl(PluginCall call) {
        String url = call.getString("url");

        JSObject ret = new JSObject();
        ret.put("value", null);
        try {
            OkHttpClient c = new OkHttpClient();
            // Both plain and HTTP-to-HTTPS redirects are switched off, so the first 3xx response
            // comes back as it is instead of being followed.
            c = c.newBuilder().followRedirects(false).followSslRedirects(false).build();
            Request r = new Request.Builder().url(url).build();

            Response response = c.newCall(r).execute();
            // isRedirect is true for 300, 301, 302, 303, 307 and 308; any other status, including
            // 200, leaves value null.
            if (response.isRedirect()) {
                response.body().close();
                response.close();
                // Headers stay readable on the Response after closing; a relative Location is
                // returned exactly as the server sent it, unresolved.
                ret.put(
                        "value", response.header("Location")
                );
            }
        } catch (Exception ignored) {
            // Any failure, from a malformed url to a network error, resolves with value null
            // instead of rejecting the call.
            ret.put("value", null);
        }
        call.resolve(ret);
    }

    @PluginMethod
    public void getSerieInfo(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        // serieId is appended as given, without URL encoding, unlike the credentials.
        Request r = new Request.Builder().url(
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") +
                        "&action=get_series_info&series_id=" + data.getString("serieId")).build();
        executeAsync(r, call);
    }

    @PluginMethod
    public void getSeries(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        String url = (
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") +
                        "&action=get_series"
        );
        // categoryId is optional: when data has none, the category_id parameter is left out
        // entirely instead of being sent empty.
        if (
                data.getString("categoryId") != null
        ) {
            // For example, categoryId 12 appends &category_id=12, unencoded.
            url += "&category_id=" + data.getString("categoryId");
        }

        Request r = new Request.Builder().url(url).build();
        executeAsync(r, call);
    }

    @PluginMethod
    public void getSeriesCategories(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        Request r = new Request.Builder().url(
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") +
                        "&action=get_series_categories").build();
        executeAsync(r, call);
    }


    @PluginMethod
    public void getVODCategories(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        Request r = new Request.Builder().url(
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") +
                        "&action=get_vod_categories").build();
        executeAsync(r, call);
    }

    @PluginMethod
    public void getVODInfo(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        // vodId goes into vod_id as given, without encoding.
        Request r = new Request.Builder().url(
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") +
                        "&action=get_vod_info&vod_id=" + data.getString("vodId")).build();
        executeAsync(r, call);
    }

    @PluginMethod
    public void getVODStreams(PluginCall call) {
        JSObject data = call.getObject("data", null);
        encodeCredentials(data);
        String url = (
                data.getString("baseURL") +
                        "/player_api.php?username=" + data.getString("username") +
                        "&password=" + data.getString("password") +
                        "&action=get_vod_streams"
        );
        // Same optional category filter as getSeries: category_id is added only when categoryId is
        // present.
        if (
                data.getString("categoryId") != null
        ) {
            url += "&category_id=" + data.getString("categoryId");
        }

        Request r = new Request.Builder().url(url).build();
        executeAsync(r, call);
    }
}
