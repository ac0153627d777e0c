/*
 * Robolectric tests that drive StalkerPortalPlugin through BridgeHarness against a local
 * StalkerPortalServer loaded from a JSON stub. Each test runs with UTC as the default time zone,
 * and the earlier zone is restored afterwards. Most calls carry a token from getHandshake plus the
 * mac and timezone cookies that call builds. The tests cover listings and links, a day's EPG
 * assembled from paged answers, storing a fetched day in the app's database, and a portal with
 * nothing listening.
 */
package com.tv.player.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.stalker.StalkerPortalPlugin;

import app.data.model.EpgProgram;

import java.net.ServerSocket;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import providers.StalkerPortalServer;
import providers.StubServer;

/** StalkerPortal plugin calls through the bridge against the portal.php stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class StalkerPortalPluginTest {

    /**
     * Sent as the mac cookie on the handshake and on every later call.
     */
    private static final String MAC = "00:1A:79:00:00:01";
    private StalkerPortalServer server;
    private BridgeHarness h;
    private TimeZone zone;

    @Before
    public void start() throws Exception {
        // The current default zone is kept here and restored in stop, so setting UTC for these
        // tests does not carry over to others.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = new StalkerPortalServer(StubServer.load("stubs/providers/data/stalker.json"), 0);
        h = BridgeHarness.start(StalkerPortalPlugin.class);
    }

    @After
    public void stop() {
        h.stop();
        server.close();
        TimeZone.setDefault(zone);
    }

    /** headers, cookies and data as the UI sends them, with the handshake's token. */
    private JSONObject call(String baseUrl, String token, JSONObject data) throws Exception {
        // Shapes the options as the UI sends them: a bearer token in headers, mac and timezone
        // cookies, and the given data with baseURL added; put changes the passed data object in
        // place.
        return new JSONObject()
                .put("headers", new JSONObject().put("authorization", "Bearer " + token))
                .put("cookies", new JSONObject().put("mac", MAC).put("timezone", "UTC"))
                .put("data", data.put("baseURL", baseUrl));
    }

    private String handshake() throws Exception {
        // The handshake sends cookies and baseURL but no authorization header; the token is read
        // from the resolved value.
        JSONObject options = new JSONObject().put("cookies", new JSONObject().put("mac", MAC).put("timezone", "UTC"))
                .put("data", new JSONObject().put("baseURL", server.url()));
        return h.resolve("StalkerPortal", "getHandshake", options).getJSONObject("value").getString("token");
    }

    private String raw(String method, String token, JSONObject data) throws Exception {
        // Returns the value as a string, since the plugin hands back the portal's JSON text, which
        // the tests parse themselves.
        return h.resolve("StalkerPortal", method, call(server.url(), token, data)).getString("value");
    }

    @Test
    public void handshakeChannelsAndLinks() throws Exception {
        String token = handshake();
        // validatePortal is given the portal URL with a trailing slash added.
        assertTrue(h.resolve("StalkerPortal", "validatePortal", new JSONObject().put("url", server.url() + "/")).getBoolean("value"));
        assertEquals("Basic", new JSONObject(raw("getAccountInfo", token, new JSONObject())).getJSONObject("js").getString("tariff_plan"));
        assertEquals(3, new JSONObject(raw("getCategories", token, new JSONObject())).getJSONArray("js").length());
        JSONArray channels = new JSONObject(raw("getChannels", token, new JSONObject())).getJSONObject("js").getJSONArray("data");
        assertEquals(2, channels.length());
        JSONObject sport = new JSONObject(raw("getOrderedList", token, new JSONObject().put("page", "1").put("categoryId", "2")));
        assertEquals("Sport One", sport.getJSONObject("js").getJSONArray("data").getJSONObject(0).getString("name"));

        // The first channel's cmd is passed back to createLink, and the answer's cmd carries a
        // play token.
        String link = new JSONObject(raw("createLink", token, new JSONObject().put("channelCmd", channels.getJSONObject(0).getString("cmd"))))
                .getJSONObject("js").getString("cmd");
        assertEquals("ffrt http://127.0.0.1/live/1.ts?play_token=abc", link);
        assertEquals("ffmpeg http://127.0.0.1/vod/film1.mp4", new JSONObject(raw("createLinkVOD", token,
                new JSONObject().put("cmd", "/media/film1.mpg"))).getJSONObject("js").getString("cmd"));

        JSONObject films = h.resolve("StalkerPortal", "getVODOrderedList",
                call(server.url(), token, new JSONObject().put("page", 1).put("categoryId", "10").put("search", "another"))).getJSONObject("value");
        assertEquals(1, films.getInt("total_items"));
        JSONObject seasons = new JSONObject(raw("getSerieSeasons", token, new JSONObject().put("movie_id", "401").put("page", "1")));
        assertEquals("Season 1", seasons.getJSONObject("js").getJSONArray("data").getJSONObject(0).getString("name"));

        JSONArray now = h.resolve("StalkerPortal", "getEPGPeriod", call(server.url(), token, new JSONObject().put("period", 3))).getJSONArray("value");
        assertEquals(1, now.length());
        assertEquals("Rolling news", now.getJSONObject(0).getString("name"));

        // A 404 from the portal is passed back as its code and body instead of failing the call.
        JSONObject manifest = h.resolve("StalkerPortal", "getLiveManifest", new JSONObject().put("url", server.url() + "/live.m3u8")).getJSONObject("value");
        assertEquals(404, manifest.getInt("code"));
        assertEquals("not found", manifest.getString("data"));

        // a token the portal did not issue
        assertEquals("{}", raw("getChannels", "FORGED", new JSONObject()));
    }

    @Test
    public void dayEpgHasPreviousDayTailThenEveryPage() throws Exception {
        JSONArray day = h.resolve("StalkerPortal", "getChannelDayEPG", call(server.url(), handshake(),
                new JSONObject().put("channelId", "1").put("date", "2026-01-10"))).getJSONArray("value");
        // previous day: 7 items, 5 a page -> its last page holds 22:00 and 23:00; selected day: 12 items on 3 pages
        assertEquals(14, day.length());
        // Indexes 0 and 1 hold the previous day's last page (22:00 and 23:00), so the selected day
        // runs from index 2, Show 1, to index 13, Show 12: 2 + 12 = 14.
        assertEquals("Late 22:00", new JSONObject(day.getString(0)).getString("name"));
        assertEquals("Show 1", new JSONObject(day.getString(2)).getString("name"));
        assertEquals("Show 12", new JSONObject(day.getString(13)).getString("name"));
    }

    @Test
    public void fetchedDayReplacesStoredRowsAndEmptyDayGetsPlaceholders() throws Exception {
        String token = handshake();
        // Opened through the harness's activity to read back what fetchChannelDayEPG stored.
        TVDatabase db = TVDatabase.getDatabase(h.activity());
        // The same day is fetched twice and 12 rows are still expected afterwards, so a second
        // fetch replaces that day's rows instead of adding to them.
        for (int i = 0; i < 2; i++) {
            assertTrue(h.resolve("StalkerPortal", "fetchChannelDayEPG", call(server.url(), token,
                    new JSONObject().put("channelId", "1").put("epgId", 3).put("date", "2026-01-10"))).getBoolean("value"));
        }
        List<EpgProgram> stored = day(db, "2026-01-10");
        assertEquals(12, stored.size());
        assertTrue(stored.stream().anyMatch(p -> p.getName().equals("Show 12") && p.getDescription().equals("Episode 12")));
        // without an epgId nothing can be stored: false, and the stored day stays
        assertFalse(h.resolve("StalkerPortal", "fetchChannelDayEPG", call(server.url(), token,
                new JSONObject().put("channelId", "1").put("date", "2026-01-10"))).getBoolean("value"));
        assertEquals(12, day(db, "2026-01-10").size());

        // The next day comes back with 24 stored rows, the placeholders that the test name refers
        // to for a day with no programmes.
        assertTrue(h.resolve("StalkerPortal", "fetchChannelDayEPG", call(server.url(), token,
                new JSONObject().put("channelId", "1").put("epgId", 3).put("date", "2026-01-11"))).getBoolean("value"));
        assertEquals(24, day(db, "2026-01-11").size());
    }

    /** Channel 1's stored programmes of a day (read off the main thread, as Room requires). */
    private static List<EpgProgram> day(TVDatabase db, String date) throws Exception {
        // Runs the query on a fresh single-thread executor and waits for it; epgId 3 matches the
        // one the fetches used.
        return Executors.newSingleThreadExecutor().submit(() -> db.getEpgProgrammeDao().findDayByChannelId("1", date, 3)).get();
    }

    @Test
    public void portalDownStillAnswers() throws Exception {
        String down;
        // Bound and closed at once, so nothing listens on this port.
        try (ServerSocket s = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + s.getLocalPort();
        }
        // With the portal down, each method still resolves: an empty EPG array, an empty JSON
        // object for channels, and false for validation and for the series list.
        JSONObject day = h.resolve("StalkerPortal", "getChannelDayEPG", call(down, "T", new JSONObject().put("channelId", "1").put("date", "2026-01-10")));
        assertEquals(0, day.getJSONArray("value").length());
        assertEquals("{}", h.resolve("StalkerPortal", "getChannels", call(down, "T", new JSONObject())).getString("value"));
        assertFalse(h.resolve("StalkerPortal", "validatePortal", new JSONObject().put("url", down)).getBoolean("value"));
        assertFalse(h.resolve("StalkerPortal", "getSeriesOrderedList",
                call(down, "T", new JSONObject().put("page", 1).put("categoryId", "20"))).getBoolean("value"));
    }
}
