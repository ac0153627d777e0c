package com.zalvilin.recordingmanager;

import static com.zalvilin.recordingmanager.RecordingServiceTest.db;
import static com.zalvilin.recordingmanager.RecordingServiceTest.off;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.model.Playlist;
import app.data.model.RecordingEntity;
import app.data.model.RecurringRecording;
import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import playlist.SettingStore;

/** The RecordingManager jobs as the web UI calls them, with RecordingService started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class RecordingManagerPluginTest {
    static final String ID = "RecordingManager";

    BridgeHarness h;
    ServiceController<RecordingService> service;
    MockWebServer server;
    File root;

    @Before
    public void setUp() throws Exception {
        RecordingServiceTest.resetDatabase();
        root = Files.createTempDirectory("rec").toFile();
        off(() -> {
            SettingStore.getInstance(RuntimeEnvironment.getApplication()).putSetting("RECORDING_STORAGE_PATH", root.getAbsolutePath());
            return null;
        });
        h = BridgeHarness.start(RecordingManagerPlugin.class);
        service = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        h.stop();
        if (server != null) server.shutdown();
        RecordingServiceTest.resetDatabase();
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    int playlist(String type, String playbackMethod) throws Exception {
        return off(() -> (int) db().getSeriesHistoryDao().insert(new Playlist("P", type, server.url("/").toString().replaceAll("/$", ""),
                "u", "p", null, 1, 0, 0, 0, 0, 0, playbackMethod, null, null, null, null, null)));
    }

    /** Waits for a "progress" event of the task with the given status; returns it. */
    JSONObject awaitStatus(String listener, String taskId, String status, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        int from = 0;
        while (true) {
            JSONObject msg = h.await(listener, from, Math.max(1, deadline - System.currentTimeMillis()));
            from = h.sent.indexOf(msg) + 1;
            JSONObject data = msg.getJSONObject("data");
            if (taskId.equals(data.optString("taskId")) && status.equals(data.optString("status"))) {
                return data;
            }
        }
    }

    @Test
    public void processRecordingScheduleCreatesRowsForTheScheduledDays() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String day = tomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        int now = (int) (System.currentTimeMillis() / 1000);
        off(() -> {
            db().getChannelDao().insert(new RecurringRecording("Show", now, 3600, 600, day, null, "c9", "Nine", "cmd9", 1));
            // starts only in a week: no row yet
            db().getChannelDao().insert(new RecurringRecording("Later", now + 7 * 86400, 3600, 600, day, null, "c8", "Eight", "cmd8", 1));
            return null;
        });

        h.resolve(ID, "processRecordingSchedule", null);
        h.resolve(ID, "processRecordingSchedule", null);

        List<RecordingEntity> rows = off(() -> db().getRecordingDao().findAllFuture());
        assertEquals(1, rows.size());
        assertEquals("c9", rows.get(0).getChannelId());
        assertEquals("CREATED", rows.get(0).getStatus());
    }

    @Test
    public void downloadMovieResumesAfterADroppedConnectionAndCompletes() throws Exception {
        byte[] movie = new byte[3_000_000];
        new Random(1).nextBytes(movie);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    return new MockResponse().setBody(new Buffer().write(movie))
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                return new MockResponse().setResponseCode(206)
                        .setBody(new Buffer().write(movie, start, movie.length - start));
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");

        h.post(ID, "downloadMovie", o("taskId", "m1", "url", server.url("/movie/u/p/55.mp4").toString(),
                "outputFileName", "Movie_1", "name", "Movie", "description", "d", "playlistId", playlistId));

        awaitStatus(listener, "m1", "COMPLETED", 30000);
        File out = new File(root, "Downloads/Movies/Movie_1.mp4");
        assertArrayEquals(movie, Files.readAllBytes(out.toPath()));
        assertEquals(2, server.getRequestCount());
        JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(root, "Downloads/Movies/metadata/Movie_1.metadata.mp4").toPath())));
        assertEquals("Movie", meta.getString("title"));
        // a finished download is no longer in progress
        assertEquals(0, h.resolve(ID, "getInProgressDownloads", null).getJSONArray("value").length());
    }

    @Test
    public void cancelSessionStopsARunningDownloadAndAnUnknownIdStillAnswersTrue() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2_000_000]))
                .throttleBody(100_000, 100, java.util.concurrent.TimeUnit.MILLISECONDS));
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");
        h.post(ID, "downloadTVShow", o("taskId", "t1", "url", server.url("/series/u/p/7.mkv").toString(),
                "outputFileName", "Ep_1", "name", "Ep", "description", "d", "playlistId", playlistId));
        awaitStatus(listener, "t1", "IN_PROGRESS", 10000);
        assertEquals("t1", h.resolve(ID, "getInProgressDownloads", null).getJSONArray("value").getJSONObject(0).getString("taskId"));

        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "t1")).getBoolean("value"));
        JSONObject canceled = awaitStatus(listener, "t1", "CANCELED", 5000);
        assertEquals("DOWNLOAD", canceled.getString("type"));
        assertEquals(0, h.resolve(ID, "getInProgressDownloads", null).getJSONArray("value").length());
        Thread.sleep(1500);
        for (JSONObject msg : h.sent) {
            assertFalse(msg.toString().contains("COMPLETED"));
        }
        assertTrue(new File(root, "Downloads/TVShows/Ep_1.mkv").length() < 2_000_000);

        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "nothing")).getBoolean("value"));
    }

    @Test
    public void listingsPageTheFilesWithTheirMetadataAndDeleteRemovesBoth() throws Exception {
        File dir = new File(root, "Downloads/Movies");
        new File(dir, "metadata").mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            Files.write(new File(dir, name + ".mp4").toPath(), new byte[]{1});
            Files.write(new File(dir, "metadata/" + name + ".metadata.mp4").toPath(), ("{\"title\":\"" + name + "\"}").getBytes());
            Thread.sleep(20);
        }

        JSONArray page = h.resolve(ID, "getMovies", o("path", dir.getAbsolutePath(), "page", 1, "limit", 2)).getJSONArray("data");
        assertEquals(2, page.length());
        assertEquals("c.mp4", page.getJSONObject(0).getString("fileName"));
        assertEquals("c", page.getJSONObject(0).getJSONObject("metadata").getString("title"));
        assertEquals(3, h.resolve(ID, "getRecordings", o("path", dir.getAbsolutePath())).getJSONArray("data").length());

        h.resolve(ID, "deleteFile", o("path", new File(dir, "b.mp4").getAbsolutePath()));
        assertFalse(new File(dir, "b.mp4").exists());
        assertFalse(new File(dir, "metadata/b.metadata.mp4").exists());
        assertTrue(new File(dir, "a.mp4").exists());
    }

    @Test
    public void getMediaInfoAnswersFfprobeJson() throws Exception {
        File clip = new File(root, "clip.ts");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-c:v", "mpeg2video", "-f", "mpegts", clip.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());

        JSONObject info = new JSONObject(h.resolve(ID, "getMediaInfo", o("url", clip.getAbsolutePath())).getString("value"));
        assertEquals("mpeg2video", info.getJSONArray("streams").getJSONObject(0).getString("codec_name"));
        assertEquals(160, info.getJSONArray("streams").getJSONObject(0).getInt("width"));
    }

    @Test
    public void addNetworkShareRefusesAShareThatDoesNotAnswer() throws Exception {
        JSONObject answer = h.resolve(ID, "addNetworkShare", o("name", "NAS", "type", "SMB", "hostname", "127.0.0.1:1",
                "path", "share", "username", "u", "password", "p"));
        assertFalse(answer.getBoolean("value"));
        assertEquals(0, off(() -> db().getPlaylistDao().getAll().size()).intValue());
    }
}
