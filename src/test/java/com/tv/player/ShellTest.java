/*
 * Robolectric tests that start the launcher activities through BridgeHarness and check the
 * foreground services and Capacitor plugins they bring up. They also check that Back reaches the
 * web view, and that boot and screen-on broadcasts start an activity once the matching setting is
 * on. A further test checks that the EPG service refreshes due sources from a local XMLTV server.
 * Every database read and write goes through off, which runs the step on its own single-thread
 * executor and blocks until it ends. The tests poll against deadlines because services and
 * receivers finish their work later. The EPG test registers a ProgressLog on the app's event bus
 * to record the order of the progress events.
 */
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
import app.data.model.Playlist;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.epgmanager.EPGService;
import com.zalvilin.recordingmanager.RecordingService;
import com.zalvilin.utils.UtilsService;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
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
@Config(shadows = {ShadowServiceWorkerController.class, ShadowFocusableWebView.class})
public class ShellTest {

    /** The app's database refuses the main thread (the test's): run the step on another thread. */
    private static <T> T off(java.util.concurrent.Callable<T> step) throws Exception {
        // A new executor per call, shut down in finally so its thread does not outlive the step;
        // get blocks until the step ends and rethrows a failure inside an ExecutionException.
        java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return ex.submit(step).get();
        } finally {
            ex.shutdown();
        }
    }

    private static void put(String key, String value) throws Exception {
        // The lambda returns null only because off needs a Callable with a result.
        off(() -> {
            SettingStore.getInstance(app()).putSetting(key, value);
            return null;
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // After launch, each started service must hold a foreground notification, and the set of their
    // classes must equal exactly these four. A class started twice collapses in the set, so the
    // check is about which services started, not how many times.
    private static void assertLaunched(Class<? extends BridgeActivity> activity) throws Exception {
        BridgeHarness h = BridgeHarness.startApp(activity);
        Set<Class<?>> started = new HashSet<>();
        for (ServiceController<? extends Service> s : h.services) {
            started.add(s.get().getClass());
            assertNotNull(s.get().getClass() + " not in the foreground", shadowOf(s.get()).getLastForegroundNotification());
        }
        assertEquals(Set.of(RecordingService.class, EPGService.class, UtilsService.class, DreamListenerService.class), started);
        // Every plugin in AppPlugins.ALL must be found on the bridge under the name given in its
        // CapacitorPlugin annotation.
        for (Class<? extends Plugin> p : AppPlugins.ALL) {
            String id = p.getAnnotation(CapacitorPlugin.class).name();
            assertNotNull(id + " not registered", h.controller.get().getBridge().getPlugin(id));
        }
        h.stopServices();
    }

    @Test
    public void mainActivityStartsServicesAndRegistersPlugins() throws Exception {
        assertLaunched(MainActivity.class);
    }

    @Test
    public void aospActivityStartsServicesAndRegistersPlugins() throws Exception {
        assertLaunched(AOSPActivity.class);
    }

    @Test
    public void backKeyReachesWebViewAndKeepsActivity() throws Exception {
        BridgeHarness h = BridgeHarness.startMain();
        WebView web = h.controller.get().getBridge().getWebView();
        // The shadow web view records each key event it receives; the list is read only after the
        // dispatches below.
        List<KeyEvent> seen = ((ShadowFocusableWebView) org.robolectric.shadow.api.Shadow.extract(web)).keys;
        // Idling the main looper first runs the startup work queued there, before focus is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        web.requestFocus();
        // A down and an up event are sent, so two recorded events are expected, the first being
        // Back, and the activity must still not be finishing afterwards.
        h.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
        assertEquals(KeyEvent.KEYCODE_BACK, seen.get(0).getKeyCode());
        assertFalse(h.activity().isFinishing());
        h.stopServices();
    }


    // Polls for the next started activity until the deadline, idling the main looper and sleeping
    // 10 ms between tries so the receiver's queued work can post its start. It returns null if
    // nothing started in time; for example, with 500 ms it gives up after about 50 tries.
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
        // With START_ON_BOOT not yet set, the broadcast must start nothing within 500 ms.
        app().sendBroadcast(boot);
        assertEquals(null, nextStartedActivity(500));

        put("START_ON_BOOT", "1");
        // The second broadcast runs with START_ON_BOOT set to 1 and the leanback feature reported,
        // and must start MainActivity within 5 s.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        app().sendBroadcast(boot);
        Intent started = nextStartedActivity(5000);
        assertNotNull("nothing started on boot", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenOnRestartsTheAppWhenAsked() throws Exception {
        BridgeHarness h = BridgeHarness.startMain();
        // Drains the starts queued by the launch, so the next one read is the one caused by the
        // screen-on broadcast.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        put("START_ON_WAKE_UP", "1");
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Intent started = nextStartedActivity(5000);
        assertNotNull("nothing started on wake-up", started);
        // A wake-up restart is expected to open AOSPActivity, not MainActivity.
        assertEquals(AOSPActivity.class.getName(), started.getComponent().getClassName());
        h.stopServices();
    }

    // Closing the GZIP stream in the try-with-resources writes the gzip trailer before the bytes
    // are taken from the buffer.
    private static byte[] gzip(String s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // Reads all stored sources afresh on each call, so the polling loop sees the latest lastUpdate
    // and status; a missing name fails the test.
    private static EpgSource source(TVDatabase db, String name) throws Exception {
        for (EpgSource s : off(() -> db.getEpgDao().getAll())) {
            if (s.getName().equals(name)) {
                return s;
            }
        }
        throw new AssertionError("no source " + name);
    }

    // Flattens a source's stored programmes to channelId|name|description|start|end; rows, so that
    // one string comparison checks every stored field.
    private static String programmes(TVDatabase db, int epgId) throws Exception {
        return off(() -> {
            StringBuilder b = new StringBuilder();
            try (Cursor c = db.query("SELECT channelId, name, description, startTime, endTime FROM epg_programmes WHERE epgId = ?",
                    new Object[] {epgId})) {
                while (c.moveToNext()) {
                    b.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2))
                            .append('|').append(c.getInt(3)).append('|').append(c.getInt(4)).append(';');
                }
            }
            return b.toString();
        });
    }

    /** Collects the EPG progress events posted on the app's bus. */
    public static class ProgressLog {
        /**
         * A synchronized list, because events are added on whatever thread posts them and are read
         * by the test thread.
         */
        final List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());

        @com.google.common.eventbus.Subscribe
        public void on(progress.ProgressEvent e) {
            events.add(e.getName() + ":" + e.getStatus());
        }
    }

    @Test
    public void epgServiceRefreshesDueSourcesAndSkipsOthers() throws Exception {
        // The programme for one.tv is expected back under channel id 101, the channel record that
        // carries one.tv; the programme for other.tv matches no stored channel and is expected not
        // to be stored.
        String xmltv = "<?xml version=\"1.0\"?><tv>"
                + "<channel id=\"one.tv\"><display-name>One</display-name></channel>"
                + "<programme start=\"20250101100000 +0000\" stop=\"20250101110000 +0000\" channel=\"one.tv\">"
                + "<title>News</title><desc>Today</desc></programme>"
                + "<programme start=\"20250101110000 +0000\" stop=\"20250101120000 +0000\" channel=\"other.tv\">"
                + "<title>Elsewhere</title></programme></tv>";
        byte[] gz = gzip(xmltv);
        try (MockWebServer server = new MockWebServer()) {
            // Only /due.xml.gz gets a body; every other path, the broken source's included, gets a
            // 500.
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    if ("/due.xml.gz".equals(request.getPath())) {
                        return new MockResponse().setBody(new Buffer().write(gz));
                    }
                    return new MockResponse().setResponseCode(500);
                }
            });
            // Port 0 lets the server take any free port on loopback; server.url then gives the
            // real address.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            TVDatabase db = TVDatabase.getDatabase(app());
            // In seconds, the same unit as the sources' lastUpdate values.
            int now = (int) (System.currentTimeMillis() / 1000);
            off(() -> {
                int playlistId = (int) db.getSeriesHistoryDao().insert(new Playlist("P", "M3U", "http://127.0.0.1/", "", "", "",
                        1, 0, 0, 0, 0, 0, "MODERN", "0", null, null, null, null));
                db.getChannelDao().insertAll(List.of(new ChannelRecord("101", "one.tv", "One", "1", "", "c", "", 0, playlistId)));
                // due has a 24-hour interval and lastUpdate 0, so it is overdue. fresh was updated
                // 60 s ago with a 24-hour interval, so it is not due. broken has a 1-hour interval
                // and was updated 7200 s ago, so it is due, but its URL answers 500.
                db.getEpgDao().insert(new EpgSource("due", server.url("/due.xml.gz").toString(), 24, 0, "COMPLETED", 0, 0, playlistId));
                db.getEpgDao().insert(new EpgSource("fresh", server.url("/fresh.xml").toString(), 24, now - 60, "COMPLETED", 1, 0, playlistId));
                db.getEpgDao().insert(new EpgSource("broken", server.url("/broken.xml").toString(), 1, now - 7200, "COMPLETED", 2, 0, playlistId));
                return null;
            });
            int brokenId = source(db, "broken").getId();
            off(() -> {
                // A stored programme for broken: after its failed refresh this row must still be
                // there unchanged.
                db.getEpgProgrammeDao().insertAll(List.of(new app.data.model.EpgProgram("Old", "", 1735725600, 1735729200, "101", brokenId, 1)));
                return null;
            });
            ProgressLog log = new ProgressLog();
            bus.EventBusHolder.getInstance().register(log);

            // Starting the app starts the EPG service, which refreshes on its own. The loop waits
            // up to 15 s for broken's lastUpdate to move, since broken's events come after due's
            // in the expected order.
            BridgeHarness h = BridgeHarness.startMain();
            long deadline = System.currentTimeMillis() + 15000;
            while (source(db, "broken").getLastUpdate() == now - 7200 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            h.stopServices();
            bus.EventBusHolder.getInstance().unregister(log);
            EpgSource due = source(db, "due");
            assertEquals("COMPLETED", due.getLastStatus());
            assertTrue(due.getLastUpdate() >= now);
            assertEquals("101|News|Today|1735725600|1735729200;", programmes(db, due.getId()));
            EpgSource fresh = source(db, "fresh");
            assertEquals(now - 60, fresh.getLastUpdate());
            EpgSource broken = source(db, "broken");
            assertEquals("FAILED", broken.getLastStatus());
            assertTrue(broken.getLastUpdate() >= now);
            assertEquals("101|Old||1735725600|1735729200;", programmes(db, brokenId));
            // due is handled before broken, each posting IN_PROGRESS then its outcome; fresh posts
            // no event.
            assertEquals(List.of("due:IN_PROGRESS", "due:COMPLETED", "broken:IN_PROGRESS", "broken:FAILED"), log.events);
            // Two requests, one each for due and broken; fresh is never fetched.
            assertEquals(2, server.getRequestCount());
        }
    }
}
