/*
 * Drives the EPG manager plugin over the bridge, as the web UI would. The first test runs against
 * a local licence server and checks that a refused activation answers false and stores no licence
 * expiry. The second seeds a playlist, a channel and an EPG source that points at a MockWebServer
 * serving a one-programme XMLTV guide. It then checks that a source already listed in
 * EPGService.activeSyncIds is skipped without any request. Finally it follows the sync's progress
 * events from IN_PROGRESS to COMPLETED and reads the stored programme row back with SQL.
 */
package com.zalvilin.epgmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.updatemanager.UpdateManagerPlugin;
import com.zalvilin.utils.UtilsPlugin;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.model.ChannelRecord;
import app.data.model.EpgSource;
import app.data.model.Playlist;
import licence.LicenceServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import playlist.SettingStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The EPGManager plugin's jobs through the bridge: licence activation and the sync of one EPG source. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class EPGManagerPluginTest {
    private BridgeHarness h;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // The harness activity doubles as the Context that SettingStore and TVDatabase are opened
        // with in every step below.
        h = BridgeHarness.start(UtilsPlugin.class, EPGManagerPlugin.class, UpdateManagerPlugin.class);
        ctx = h.activity();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** The app's database refuses the main thread (the test's): run the step on another thread. */
    private static <T> T off(Callable<T> step) throws Exception {
        // Each step gets a new single-thread executor, shut down in finally so no idle worker
        // outlives the call; get() blocks until the step ends and rethrows its failure wrapped in
        // an ExecutionException.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(step).get();
        } finally {
            ex.shutdown();
        }
    }

    @Test
    public void activationIsRefusedByTheLicenceServer() throws Exception {
        // Port 0 lets the licence server pick a free port, and try-with-resources closes it even
        // when an assertion fails.
        try (LicenceServer licence = new LicenceServer(0)) {
            off(() -> {
                SettingStore.getInstance(ctx).putSetting("LICENSE_SERVER_URL", licence.url());
                // Removing any earlier expiry means the null read at the end can only pass if the
                // refused activation wrote nothing.
                SettingStore.getInstance(ctx).deleteSetting("LICENSE_EXPIRES_AT");
                return null;
            });
            JSONObject answer = h.resolve("EPGManager", "activate", new JSONObject().put("code", "CODE-1234"));
            // A refusal answers a plain false value rather than rejecting the call.
            assertFalse(answer.getBoolean("value"));
            assertEquals(null, off(() -> SettingStore.getInstance(ctx).getSetting("LICENSE_EXPIRES_AT")));
        }
    }

    @Test
    public void updateSyncsOneSourceWithProgress() throws Exception {
        // One channel, loop.tv, with one programme of an hour; the programme's channel attribute
        // must match the ChannelRecord's second field for it to be mapped to em-1.
        String xmltv = "<?xml version=\"1.0\"?><tv><channel id=\"loop.tv\"><display-name>Loop</display-name></channel>"
                + "<programme start=\"20250101100000 +0000\" stop=\"20250101110000 +0000\" channel=\"loop.tv\">"
                + "<title>Morning</title><desc>News</desc></programme></tv>";
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(xmltv));
            // Bound explicitly to the loopback address, so server.url yields a URL the app can
            // reach in the test JVM.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            TVDatabase db = TVDatabase.getDatabase(ctx);
            int epgId = off(() -> {
                // The playlist row goes in through the DAO named getSeriesHistoryDao; its
                // generated id is what the channel and the EPG source are tied to.
                int playlistId = (int) db.getSeriesHistoryDao().insert(new Playlist("EPG list", "M3U", "http://127.0.0.1/", "", "", "",
                        1, 0, 0, 0, 0, 0, "MODERN", "0", null, null, null, null));
                db.getChannelDao().insertAll(List.of(new ChannelRecord("em-1", "loop.tv", "Loop", "1", "", "c", "", 0, playlistId)));
                db.getEpgDao().insert(new EpgSource("em-guide", server.url("/guide.xml").toString(), 24, 0, "NONE", 0, 0, playlistId));
                // The insert's return value is not used: the source's id is found again by
                // scanning every row for the name em-guide.
                for (EpgSource s : db.getEpgDao().getAll()) {
                    if (s.getName().equals("em-guide")) return s.getId();
                }
                throw new AssertionError("no source");
            });

            // a source that is syncing already is skipped
            EPGService.activeSyncIds.add(epgId);
            // With the id marked as active, update answers false, and the zero request count below
            // shows the guide was never fetched.
            assertFalse(h.resolve("EPGManager", "update", new JSONObject().put("epgId", epgId)).getBoolean("value"));
            // Boxed so the id is removed as a value, not taken as a list index.
            EPGService.activeSyncIds.remove(Integer.valueOf(epgId));
            assertEquals(0, server.getRequestCount());

            // Events already sent before this index are ignored by await, so the refused call
            // above cannot satisfy the wait.
            int from = h.sent.size();
            String progress = h.listen("EPGManager", "progress");
            assertTrue(h.resolve("EPGManager", "update", new JSONObject().put("epgId", epgId)).getBoolean("value"));
            // The first progress event names the source and reports IN_PROGRESS.
            JSONObject first = h.await(progress, from, 5000);
            assertEquals("em-guide", first.getJSONObject("data").getString("name"));
            assertEquals("IN_PROGRESS", first.getJSONObject("data").getString("status"));
            // Searching from just after the first event finds the next progress event, which must
            // already be the COMPLETED one.
            JSONObject last = h.await(progress, h.sent.indexOf(first) + 1, 5000);
            assertEquals("COMPLETED", last.getJSONObject("data").getString("status"));
            // A finished sync leaves no id in activeSyncIds, so the source can be synced again.
            assertTrue(EPGService.activeSyncIds.isEmpty());

            String rows = off(() -> {
                // A raw query through TVDatabase.query reads exactly the columns to be checked,
                // bound to this source's id.
                try (Cursor c = db.query("SELECT channelId, name, startTime FROM epg_programmes WHERE epgId = ?", new Object[] {epgId})) {
                    StringBuilder b = new StringBuilder();
                    while (c.moveToNext()) {
                        b.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getInt(2)).append(';');
                    }
                    return b.toString();
                }
            });
            // Exactly one row: the channel is mapped to em-1, the title is kept, and the XMLTV
            // start with its +0000 offset is stored as Unix seconds.
            assertEquals("em-1|Morning|1735725600;", rows);
            // An id with no EPG source behind it also answers false.
            assertFalse(h.resolve("EPGManager", "update", new JSONObject().put("epgId", 987654)).getBoolean("value"));
        }
    }
}
