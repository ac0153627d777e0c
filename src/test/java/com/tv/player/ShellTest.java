package com.tv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import app.data.model.ChannelRecord;
import app.data.model.EpgSource;
import app.data.model.KeyValue;
import app.data.model.Playlist;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.epgmanager.EPGService;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import licence.LicenceServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import playlist.SettingStore;

/** The start: launcher activities, the services they start, Back, boot, the EPG refresh and licence activation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class ShellTest {

    /** The app's database refuses the main thread (the test's): run the step on another thread. */
    private static <T> T off(java.util.concurrent.Callable<T> step) throws Exception {
        java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return ex.submit(step).get();
        } finally {
            ex.shutdown();
        }
    }

    private static void put(String key, String value) throws Exception {
        off(() -> {
            SettingStore.getInstance(app()).putSetting(key, value);
            return null;
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextStartedActivity(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return started;
    }

    @Test
    public void bootReceiverStartsTheAppWhenAsked() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app().sendBroadcast(boot);
        assertEquals(null, nextStartedActivity(500));

        put("START_ON_BOOT", "1");
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        app().sendBroadcast(boot);
        Intent started = nextStartedActivity(5000);
        assertNotNull("nothing started on boot", started);
        assertEquals("com.tv.player.MainActivity", started.getComponent().getClassName());
    }

    private static byte[] gzip(String s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static EpgSource source(TVDatabase db, String name) throws Exception {
        for (EpgSource s : off(() -> db.getProgrammeDao().getAll())) {
            if (s.getName().equals(name)) {
                return s;
            }
        }
        throw new AssertionError("no source " + name);
    }

    @Test
    public void epgServiceRefreshesDueSourceAndSkipsOthers() throws Exception {
        String xmltv = "<?xml version=\"1.0\"?><tv>"
                + "<channel id=\"one.tv\"><display-name>One</display-name></channel>"
                + "<programme start=\"20250101100000 +0000\" stop=\"20250101110000 +0000\" channel=\"one.tv\">"
                + "<title>News</title><desc>Today</desc></programme>"
                + "<programme start=\"20250101110000 +0000\" stop=\"20250101120000 +0000\" channel=\"other.tv\">"
                + "<title>Elsewhere</title></programme></tv>";
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(gzip(xmltv))));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            TVDatabase db = TVDatabase.getDatabase(app());
            int now = (int) (System.currentTimeMillis() / 1000);
            off(() -> {
                int playlistId = (int) db.getSeriesHistoryDao().insert(new Playlist("P", "M3U", "http://127.0.0.1/", "", "", "",
                        1, 0, 0, 0, 0, 0, "MODERN", "0", null, null, null, null));
                db.getSettingsDao().insertAll(List.of(new ChannelRecord("101", "one.tv", "One", "1", "", "c", "", 0, playlistId)));
                db.getProgrammeDao().insert(new EpgSource("due", server.url("/due.xml.gz").toString(), 24, 0, "COMPLETED", 0, 0, playlistId));
                db.getProgrammeDao().insert(new EpgSource("fresh", server.url("/fresh.xml").toString(), 24, now - 60, "COMPLETED", 1, 0, playlistId));
                return null;
            });

            ServiceController<EPGService> h = org.robolectric.Robolectric.buildService(EPGService.class).create().startCommand(0, 1);
            long deadline = System.currentTimeMillis() + 15000;
            while (source(db, "due").getLastUpdate() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            EpgSource due = source(db, "due");
            assertEquals("COMPLETED", due.getLastStatus());
            assertTrue(due.getLastUpdate() >= now);
            String rows = off(() -> {
                StringBuilder b = new StringBuilder();
                try (Cursor c = db.query("SELECT channelId, name, description, startTime, endTime FROM epg_programmes WHERE epgId = ?",
                        new Object[] {due.getId()})) {
                    while (c.moveToNext()) {
                        b.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2))
                                .append('|').append(c.getInt(3)).append('|').append(c.getInt(4)).append(';');
                    }
                }
                return b.toString();
            });
            assertEquals("101|News|Today|1735725600|1735729200;", rows);
            assertEquals(now - 60, source(db, "fresh").getLastUpdate());
            assertEquals(1, server.getRequestCount());
            assertEquals("/due.xml.gz", server.takeRequest().getPath());
            h.destroy();
        }
    }

    @Test
    public void activationAgainstRefusingLicenceServerFails() throws Exception {
        try (LicenceServer licence = new LicenceServer(0)) {
            put("LICENSE_SERVER_URL", licence.url());
            put("LICENSE_EXPIRES_AT", "1000");
            String token = off(() -> EPGService.buildDeviceToken(app(), false));
            assertFalse(off(() -> EPGService.activateDevice("CODE-1234", token)));
            KeyValue expires = off(() -> SettingStore.getInstance(app()).getSetting("LICENSE_EXPIRES_AT"));
            assertEquals("1000", expires.getValue());
        }
    }
}
