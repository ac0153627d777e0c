/*
 * Robolectric tests that drive XtreamPlugin through BridgeHarness against a local XtreamServer
 * loaded from a JSON stub. Most calls pass baseURL, username and password inside a data object.
 * Those tests read the resolved value as the raw response text and parse it as JSON. They cover
 * account, category, stream and info calls, credentials with reserved URL characters, the redirect
 * lookup, and a server with nothing listening.
 */
package com.tv.player.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.tv.player.xtream.XtreamPlugin;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import providers.StubServer;
import providers.XtreamServer;

/** Xtream plugin calls through the bridge against the player_api.php stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class XtreamPluginTest {

    private XtreamServer server;
    private BridgeHarness h;

    @Before
    public void start() throws Exception {
        server = new XtreamServer(StubServer.load("stubs/providers/data/xtream.json"), 0);
        h = BridgeHarness.start(XtreamPlugin.class);
    }

    @After
    public void stop() {
        h.stop();
        server.close();
    }

    /**
     * The username is demo unless a test overwrites it after building, as the credentials test
     * does.
     */
    private JSONObject data(String baseUrl, String password) throws Exception {
        return new JSONObject().put("data", new JSONObject()
                .put("baseURL", baseUrl).put("username", "demo").put("password", password));
    }

    /** The raw body the plugin answers, as the UI reads it. */
    private String value(String method, JSONObject options) throws Exception {
        // Returns the resolved value as text; callers parse it as an object or an array depending
        // on the method.
        return h.resolve("Xtream", method, options).getString("value");
    }

    @Test
    public void accountCategoriesStreamsAndInfo() throws Exception {
        JSONObject account = new JSONObject(value("getAccountInfo", data(server.url(), "secret")));
        assertEquals(1, account.getJSONObject("user_info").getInt("auth"));
        // A wrong password still yields account JSON, with auth 0, rather than a failed call.
        assertEquals(0, new JSONObject(value("getAccountInfo", data(server.url(), "wrong"))).getJSONObject("user_info").getInt("auth"));

        assertEquals("News", new JSONArray(value("getCategories", data(server.url(), "secret"))).getJSONObject(0).getString("category_name"));
        assertEquals(2, new JSONArray(value("getChannels", data(server.url(), "secret"))).length());

        JSONObject vod = data(server.url(), "secret");
        // One options object is reused: categoryId is added for the stream list, then vodId for
        // the info call, so the info call carries both.
        vod.getJSONObject("data").put("categoryId", "11");
        JSONArray docs = new JSONArray(value("getVODStreams", vod));
        assertEquals(1, docs.length());
        assertEquals(1101, docs.getJSONObject(0).getInt("stream_id"));
        vod.getJSONObject("data").put("vodId", "1001");
        assertEquals("A plot.", new JSONObject(value("getVODInfo", vod)).getJSONObject("info").getString("plot"));

        JSONObject serie = data(server.url(), "secret");
        serie.getJSONObject("data").put("serieId", "501");
        assertEquals("Pilot", new JSONObject(value("getSerieInfo", serie))
                .getJSONObject("episodes").getJSONArray("1").getJSONObject(0).getString("title"));
        assertEquals("Drama", new JSONArray(value("getSeriesCategories", serie)).getJSONObject(0).getString("category_name"));
    }

    @Test
    public void credentialsWithReservedCharactersReachTheServerAsTyped() throws Exception {
        // A second server is built from an edited copy of the stub whose first account uses +, &,
        // space and # in its credentials. auth 1 shows they arrived as typed, not read as a space,
        // a parameter separator or a fragment start.
        com.fasterxml.jackson.databind.JsonNode accounts = StubServer.load("stubs/providers/data/xtream.json");
        ((com.fasterxml.jackson.databind.node.ObjectNode) accounts.get("accounts").get(0)).put("username", "a+b").put("password", "p&ss #1");
        XtreamServer other = new XtreamServer(accounts, 0);
        try {
            JSONObject options = data(other.url(), "p&ss #1");
            options.getJSONObject("data").put("username", "a+b");
            assertEquals(1, new JSONObject(value("getAccountInfo", options)).getJSONObject("user_info").getInt("auth"));
            assertEquals(2, new JSONArray(value("getChannels", options)).length());
        } finally {
            // Closed in finally so the extra server stops even when an assertion fails.
            other.close();
        }
    }

    @Test
    public void redirectGivesLocationWithoutFollowing() throws Exception {
        // The value is the Location the stub gives for /r/101, returned as it is.
        JSONObject answer = h.resolve("Xtream", "getRedirectedUrl", new JSONObject().put("url", server.url() + "/r/101"));
        assertEquals("http://127.0.0.1:9/live/demo/secret/101.ts", answer.getString("value"));
        // no redirect: value stays null
        answer = h.resolve("Xtream", "getRedirectedUrl", new JSONObject().put("url", server.url() + "/player_api.php"));
        // Either a null value or no value key at all is accepted as no redirect.
        assertTrue(answer.isNull("value") || !answer.has("value"));
    }

    @Test
    public void serverDownStillAnswers() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // A refused connection comes back as this fixed ipBanned body rather than as an error.
        assertEquals("{\"ipBanned\":true}", value("getCategories", data("http://127.0.0.1:" + port, "secret")));
        // For the redirect lookup, the same closed port gives no value.
        JSONObject answer = h.resolve("Xtream", "getRedirectedUrl", new JSONObject().put("url", "http://127.0.0.1:" + port + "/r"));
        assertTrue(answer.isNull("value") || !answer.has("value"));
    }
}
