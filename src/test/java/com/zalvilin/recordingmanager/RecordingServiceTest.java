/*
 * Robolectric tests that boot the app through BridgeHarness, pick out the RecordingService the
 * main activity started, and check what its minute scheduler does with a Room database. In two
 * tests a MockWebServer serves the playlist's streams. Each test seeds rows off the main thread
 * with off(), starts the app, then polls the database or waits for a server request. setUp and
 * tearDown close and forget the database singleton and delete its file, so every test begins with
 * an empty database; tearDown also stops the harness's services and the harness. Singletons such
 * as SettingStore and StreamRecordingManager live across tests, which is why the streaming tests
 * stop their recording in finally.
 */
package com.zalvilin.recordingmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.data.model.Playlist;
import app.data.model.RecordingEntity;
import app.recording.StreamRecordingManager;
import app.data.model.RecurringRecording;
import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.zalvilin.databasemanager.TVDatabase;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import playlist.SettingStore;

/** RecordingService as the launcher activities start it: foreground, with its minute scheduler running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class RecordingServiceTest {
    /**
     * Set only by startApp; stays null in a test that never starts the app, and tearDown then
     * skips the stop calls.
     */
    private BridgeHarness h;

    /** Starts the app as Android does and returns the RecordingService that MainActivity asked for. */
    private RecordingService startApp() throws Exception {
        h = BridgeHarness.startMain();
        // Returns the first controller whose service is a RecordingService; if none is found, the
        // test fails with the AssertionError below.
        for (ServiceController<?> s : h.services) {
            if (s.get() instanceof RecordingService) {
                return (RecordingService) s.get();
            }
        }
        throw new AssertionError("MainActivity did not start RecordingService");
    }

    /** Room refuses the main thread (the test's). */
    static <T> T off(Callable<T> step) throws Exception {
        // A fresh single-thread executor on each call; get() blocks until the step ends and
        // rethrows a failure wrapped in ExecutionException, and shutdown in finally lets the
        // thread end either way.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(step).get();
        } finally {
            ex.shutdown();
        }
    }

    static TVDatabase db() {
        return TVDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    static void resetDatabase() throws Exception {
        // Clearing the static field makes the next getDatabase build a new database instead of
        // handing back the one closed here.
        Field f = TVDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        TVDatabase db = (TVDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
        // Removing the file drops rows an earlier test left behind.
        RuntimeEnvironment.getApplication().deleteDatabase("tv_db");
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (h != null) {
            h.stopServices();
            h.stop();
        }
        resetDatabase();
    }

    @Test
    public void startGoesForegroundAndTheSchedulerCreatesTheDayAfterTomorrowsRecording() throws Exception {
        // Finds midnight two days ahead in epoch seconds; dayName is that day's English weekday,
        // e.g. "Friday" when today is Wednesday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        String dayName = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int midnight = (int) (day.getTimeInMillis() / 1000);
        int now = (int) (System.currentTimeMillis() / 1000);
        off(() -> {
            // The schedule starts a day ago and names only that weekday, with 20 * 3600 = 72000
            // seconds after midnight, which the start-time assertion below expects.
            db().getRecordingScheduleDao().insert(new RecurringRecording("News", now - 86400, 20 * 3600, 1800, dayName,
                    null, "ch1", "Channel 1", "cmd1", 1));
            return null;
        });

        RecordingService service = startApp();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        List<RecordingEntity> rows = null;
        // The scheduler inserts from its own thread, so this polls up to 100 times at 100 ms,
        // about ten seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            rows = off(() -> db().getRecordingDao().findAllFuture());
            if (!rows.isEmpty()) break;
            Thread.sleep(100);
        }
        assertEquals(1, rows.size());
        assertEquals("CREATED", rows.get(0).getStatus());
        // E.g. a midnight of 1,700,000,000 gives an expected start of 1,700,072,000.
        assertEquals(midnight + 20 * 3600, rows.get(0).getStartTime());
        assertEquals("ch1", rows.get(0).getChannelId());
    }

    @Test
    public void theSchedulerStartsADueRecordingOnItsChannelAndMarksItInProgress() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Live requests are redirected to "/stream" plus the same path, so the recorder
                // must follow the redirect; every other request gets 100 blocks of 188 bytes,
                // released once per second, which keeps the stream open while the test checks.
                if (request.getPath().startsWith("/live/")) {
                    return new MockResponse().setResponseCode(302).addHeader("Location", server.url("/stream" + request.getPath()));
                }
                return new MockResponse().setBody(new Buffer().write(new byte[188 * 100]))
                        .throttleBody(188 * 100, 1, TimeUnit.SECONDS);
            }
        });
        server.start();
        File root = Files.createTempDirectory("rec").toFile();
        int now = (int) (System.currentTimeMillis() / 1000);
        int playlistId = off(() -> {
            SettingStore.getInstance(RuntimeEnvironment.getApplication()).putSetting("RECORDING_STORAGE_PATH", root.getAbsolutePath());
            // The trailing slash is stripped so the recorder's URL, built from user "u", password
            // "p" and stream id "77", is expected at "/live/u/p/77.ts".
            int id = (int) db().getSeriesHistoryDao().insert(new Playlist("P", "XTREAM", server.url("/").toString().replaceAll("/$", ""),
                    "u", "p", null, 1, 0, 0, 0, 0, 0, "CLASSIC", null, null, null, null, null));
            // The start time is now, so the scheduler's first turn already finds this recording
            // due.
            db().getRecordingDao().insert(new RecordingEntity("due1", "ch7", null, "77", "Late News", null, "CREATED", 600, now,
                    "Seven", null, 0, id));
            return id;
        });
        try {
            startApp();

            // takeRequest returns null after 20 seconds with no request; the first request must be
            // the live path, and the redirected one follows it.
            RecordedRequest first = server.takeRequest(20, TimeUnit.SECONDS);
            assertEquals("/live/u/p/77.ts", first.getPath());
            assertEquals("IN_PROGRESS", off(() -> db().getRecordingDao().findByTaskId("due1")).getStatus());
            assertTrue(StreamRecordingManager.getInstance(null).getRecordings().containsKey("due1"));
        } finally {
            // Stopping in finally ends the recording even when an assertion fails, since the
            // manager is shared across tests.
            StreamRecordingManager.getInstance(null).stop("due1");
            try {
                server.shutdown();
            } catch (java.io.IOException stillStreaming) {
                // the stopped recorder's last throttled response may still be open
            }
        }
    }

    @Test
    public void aSecondStartCommandLeavesOneSchedulerLoopRunning() throws Exception {
        // clear of a minute's turn, when the loop runs again
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) Thread.sleep(500);
        RecordingService service = startApp();
        for (ServiceController<?> s : h.services) {
            // A second start command with flags 0 and start id 9, as Android sends when the
            // service is started again.
            if (s.get() == service) s.startCommand(0, 9); // Android starts it again, e.g. the app asks once more
        }
        // Two seconds covers the loop's first turn; exactly one "running" log line means the
        // second command started no further loop.
        Thread.sleep(2000);
        assertEquals(1, ShadowLog.getLogsForTag("RecordingService").stream()
                .filter(log -> log.msg.equals("RecordingService is running...")).count());
    }

    @Test
    public void aDueRecordingWhosePlaylistWasDeletedLeavesTheSchedulerStartingTheNext() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[188 * 100])).throttleBody(188 * 100, 1, TimeUnit.SECONDS);
            }
        });
        server.start();
        File root = Files.createTempDirectory("rec").toFile();
        int now = (int) (System.currentTimeMillis() / 1000);
        off(() -> {
            SettingStore.getInstance(RuntimeEnvironment.getApplication()).putSetting("RECORDING_STORAGE_PATH", root.getAbsolutePath());
            int id = (int) db().getSeriesHistoryDao().insert(new Playlist("P", "XTREAM", server.url("/").toString().replaceAll("/$", ""),
                    "u", "p", null, 1, 0, 0, 0, 0, 0, "CLASSIC", null, null, null, null, null));
            // This row is due 30 seconds before due2 and points at playlist id + 1, which was
            // never inserted, so its playlist cannot be found.
            db().getRecordingDao().insert(new RecordingEntity("gone1", "ch6", null, "66", "Old", null, "CREATED", 600, now - 30,
                    "Six", null, 0, id + 1));
            db().getRecordingDao().insert(new RecordingEntity("due2", "ch7", null, "77", "Late News", null, "CREATED", 600, now,
                    "Seven", null, 0, id));
            return null;
        });
        try {
            startApp();

            // A null here means the scheduler sent no request within 20 seconds, i.e. it never
            // reached due2.
            RecordedRequest first = server.takeRequest(20, TimeUnit.SECONDS);
            assertNotNull("the scheduler stopped at the recording of the deleted playlist", first);
            assertEquals("/live/u/p/77.ts", first.getPath());
        } finally {
            StreamRecordingManager.getInstance(null).stop("due2");
            try {
                server.shutdown();
            } catch (java.io.IOException stillStreaming) {
                // the stopped recorder's last throttled response may still be open
            }
        }
    }
}
