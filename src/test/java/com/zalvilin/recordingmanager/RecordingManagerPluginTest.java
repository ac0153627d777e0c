/*
 * Runs the recording manager plugin end to end. Before each test, RECORDING_STORAGE_PATH is
 * pointed at a fresh temp directory and the services that the activity requested are started, so
 * RecordingService is running. A MockWebServer dispatcher plays the Xtream, Stalker and RTC
 * endpoints the jobs reach, serving live or finished HLS windows, progressive bodies, redirects
 * and cut connections. Jobs are posted over the bridge and followed through progress events with
 * awaitStatus. Results are checked with ffprobe (duration, PID), with byte comparisons, and with
 * database rows read through RecordingServiceTest's db() and off(). Other tests cover catch-up and
 * movie downloads with resume, cancelling, recurring schedules, file listings, media info, and
 * storage devices, including an smbd share started on loopback.
 */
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import playlist.SettingStore;

/** The RecordingManager jobs as the web UI calls them, with RecordingService started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class RecordingManagerPluginTest {
    static final String ID = "RecordingManager";

    BridgeHarness h;
    /**
     * Set only by tests that need a server; tearDown shuts it down when it is set.
     */
    MockWebServer server;
    /**
     * A fresh storage root per test; jobs write into its Recordings and Downloads folders.
     */
    File root;

    @Before
    public void setUp() throws Exception {
        // Starts each test on an empty database, so rows of earlier tests or classes are not seen.
        RecordingServiceTest.resetDatabase();
        root = Files.createTempDirectory("rec").toFile();
        off(() -> {
            // The storage root is stored before the plugin and its services start.
            SettingStore.getInstance(RuntimeEnvironment.getApplication()).putSetting("RECORDING_STORAGE_PATH", root.getAbsolutePath());
            return null;
        });
        h = BridgeHarness.start(RecordingManagerPlugin.class);
        h.startRequestedServices(); // Android's part: the services MainActivity asked for, RecordingService among them
    }

    @After
    public void tearDown() throws Exception {
        // The services go down before the harness is stopped.
        h.stopServices();
        h.stop();
        if (server != null) {
            try {
                server.shutdown();
            } catch (java.io.IOException stillStreaming) {
                // a recorder's probe request may still hold a throttled stream open
            }
        }
        // Reset again, so the next class starts without this test's rows.
        RecordingServiceTest.resetDatabase();
    }

    /**
     * Builds an object from alternating keys and values: o("a", 1, "b", 2) gives {"a":1,"b":2}; an
     * odd argument count throws ArrayIndexOutOfBoundsException.
     */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    int playlist(String type, String playbackMethod) throws Exception {
        // The server's URL without its trailing slash becomes the playlist base, and user u with
        // password p reappear in the /live/u/p/42 paths the stubs answer; server must be set
        // before this call.
        return off(() -> (int) db().getSeriesHistoryDao().insert(new Playlist("P", type, server.url("/").toString().replaceAll("/$", ""),
                "u", "p", null, 1, 0, 0, 0, 0, 0, playbackMethod, null, null, null, null, null)));
    }

    /** Waits for a "progress" event of the task with the given status; returns it. */
    JSONObject awaitStatus(String listener, String taskId, String status, long millis) throws Exception {
        // Each wait gets the time left until one shared deadline, at least 1 ms, so skipped events
        // cannot stretch the total wait past millis.
        long deadline = System.currentTimeMillis() + millis;
        // The search starts at the first message ever sent, so an event that went out before this
        // call still counts.
        int from = 0;
        while (true) {
            JSONObject msg = h.await(listener, from, Math.max(1, deadline - System.currentTimeMillis()));
            // The next search starts after this message; events for other tasks or with other
            // statuses are passed over.
            from = h.sent.indexOf(msg) + 1;
            JSONObject data = msg.getJSONObject("data");
            if (taskId.equals(data.optString("taskId")) && status.equals(data.optString("status"))) {
                return data;
            }
        }
    }

    static void ffmpeg(String... args) throws Exception {
        // Prepends ffmpeg -v error: ffmpeg("-i", "a", "b") runs "ffmpeg -v error -i a b", and
        // inheritIO shows its errors in the test log; a non-zero exit fails the test.
        String[] cmd = new String[args.length + 3];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        System.arraycopy(args, 0, cmd, 3, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    static double seconds(File media) throws Exception {
        // Prints only format.duration as a bare number such as 3.000000, which parseDouble reads.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                media.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }

    /** Ten 1-second MPEG-TS segments s0.ts..s9.ts (one keyframe a second). */
    File segments() throws Exception {
        // Kept in src under the root, apart from the Recordings and Downloads output folders.
        File dir = new File(root, "src");
        dir.mkdirs();
        // 10 s at 10 fps with a keyframe every 10 frames, cut into 1 s HLS segments;
        // -hls_list_size 0 keeps all ten in all.m3u8.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=10", "-c:v", "mpeg2video", "-g", "10",
                "-f", "hls", "-hls_time", "1", "-hls_list_size", "0", "-hls_segment_filename", dir + "/s%d.ts", dir + "/all.m3u8");
        return dir;
    }

    void addRow(String taskId, int playlistId) throws Exception {
        off(() -> {
            // A CREATED row for the task on channel ch; the tests read its status back through
            // findByTaskId once the job ends.
            db().getRecordingDao().insert(new RecordingEntity(taskId, "ch", null, "42", "Rec", null, "CREATED", 3,
                    (int) (System.currentTimeMillis() / 1000), "Chan", null, 0, playlistId));
            return null;
        });
    }

    JSONObject record(String taskId, String file, int seconds, int playlistId) throws Exception {
        // cmd 42 matches the stream id in the /live/u/p/42 paths the stubs answer; outputMaxTime
        // is the length to record, in seconds.
        return o("taskId", taskId, "channelId", "ch", "cmd", "42", "outputFileName", file, "outputMaxTime", seconds,
                "name", "Rec", "description", "d", "date", "2026-01-01 10:00:00", "channelName", "Chan", "playlistId", playlistId);
    }

    @Test
    public void recordLiveHlsOfAModernXtreamPlaylistToACompletedFile() throws Exception {
        File src = segments();
        // t0 is taken before the server exists, so the first playlist poll sees sequence 0 or
        // close to it.
        long t0 = System.currentTimeMillis();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if (path.endsWith(".m3u8")) {
                        // a live window of three segments moving one segment a second
                        int seq = (int) Math.min((System.currentTimeMillis() - t0) / 1000, 7);
                        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
                        for (int i = seq; i < seq + 3; i++) m3u8.append("#EXTINF:1.000000,\ns").append(i).append(".ts\n");
                        return new MockResponse().setBody(m3u8.toString());
                    }
                    // Any other path is a segment, served from src by its last path part; a
                    // missing file throws and becomes a 404.
                    File seg = new File(src, path.substring(path.lastIndexOf('/') + 1));
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(seg.toPath())));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        addRow("x1", playlistId);
        String listener = h.listen(ID, "progress");

        // post returns at once; the recording runs in the service and is followed only through its
        // progress events.
        h.post(ID, "record", record("x1", "rec_x1", 3, playlistId));

        awaitStatus(listener, "x1", "STARTED", 10000);
        awaitStatus(listener, "x1", "COMPLETED", 60000);
        File out = new File(root, "Recordings/rec_x1.ts");
        // 3 s were asked for and 3.0 ± 0.5 s must be measured in the .ts written under Recordings.
        assertEquals(3.0, seconds(out), 0.5);
        assertEquals("COMPLETED", off(() -> db().getRecordingDao().findByTaskId("x1")).getStatus());
        // A metadata folder is made beside the recordings.
        assertTrue(new File(root, "Recordings/metadata").isDirectory());
    }

    /** A Stalker portal's live HLS of the ten segments, its window moving one segment a second. */
    Dispatcher stalkerLive(File src) {
        // The window's clock starts when the dispatcher is built, before the server starts.
        long t0 = System.currentTimeMillis();
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    // Only the live.php request for stream ch in m3u8 gets the playlist, whatever
                    // other query parameters it carries; its segment URIs are root-relative paths
                    // under /seg/.
                    if (path.startsWith("/play/live.php") && path.contains("stream=ch&extension=m3u8")) {
                        int seq = (int) Math.min((System.currentTimeMillis() - t0) / 1000, 7);
                        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
                        for (int i = seq; i < seq + 3; i++) m3u8.append("#EXTINF:1.000000,\n/seg/s").append(i).append(".ts\n");
                        return new MockResponse().setBody(m3u8.toString());
                    }
                    // Every other request is served a segment from src by its last path part.
                    File seg = new File(src, path.substring(path.lastIndexOf('/') + 1));
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(seg.toPath())));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        };
    }

    @Test
    public void recordLiveHlsOfAStalkerPortalWithTheModernRecorder() throws Exception {
        File src = segments();
        server = new MockWebServer();
        server.setDispatcher(stalkerLive(src));
        server.start();
        int playlistId = playlist("STALKER", "MODERN");
        addRow("s1", playlistId);
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("s1", "rec_s1", 4, playlistId));

        awaitStatus(listener, "s1", "COMPLETED", 60000);
        // Four seconds asked for, checked with 0.6 s of tolerance.
        assertEquals(4.0, seconds(new File(root, "Recordings/rec_s1.ts")), 0.6);
        assertEquals("COMPLETED", off(() -> db().getRecordingDao().findByTaskId("s1")).getStatus());
    }

    @Test
    public void recordAProgressiveStreamBehindARedirectForItsDuration() throws Exception {
        File src = segments();
        File ts = new File(root, "whole.ts");
        // The ten segments joined by stream copy into one 10 s TS file, served as a single
        // progressive body.
        ffmpeg("-i", src + "/all.m3u8", "-c", "copy", ts.getAbsolutePath());
        byte[] body = Files.readAllBytes(ts.toPath());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/live/u/p/42.ts")) {
                    // The stream path first answers with a 302 to another URL with a query, so the
                    // recorder must follow the redirect to get the data.
                    return new MockResponse().setResponseCode(302).addHeader("Location", server.url("/stream/42.ts?token=1"));
                }
                // sent at about the media's own rate: a tenth of it every 1 s
                return new MockResponse().setBody(new Buffer().write(body))
                        .throttleBody(body.length / 10, 1, java.util.concurrent.TimeUnit.SECONDS);
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "CLASSIC");
        addRow("c1", playlistId);
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("c1", "rec_c1", 3, playlistId));

        awaitStatus(listener, "c1", "COMPLETED", 60000);
        double length = seconds(new File(root, "Recordings/rec_c1.ts"));
        // A range rather than a tight tolerance, because the throttled body delivers about 1 s of
        // media per second of wall time.
        assertTrue("recorded " + length + " s", length >= 2 && length <= 5);
        assertEquals("COMPLETED", off(() -> db().getRecordingDao().findByTaskId("c1")).getStatus());
        // Once the recording has completed, StreamRecordingManager lists no recordings.
        assertTrue(app.recording.StreamRecordingManager.getInstance(null).getRecordings().isEmpty());
    }

    @Test
    public void recordAnRtcChannelDecryptsItsAes128HlsIntoACompletedFile() throws Exception {
        File src = new File(root, "rtc");
        src.mkdirs();
        byte[] key = new byte[16];
        // A seeded Random gives the same 16-byte key on every run.
        new Random(2).nextBytes(key);
        Files.write(new File(src, "key.bin").toPath(), key);
        // BigInteger's hex drops leading zeros, so the next line left-pads it to the full 32
        // digits.
        String keyHex = new java.math.BigInteger(1, key).toString(16);
        keyHex = "0".repeat(32 - keyHex.length()) + keyHex;
        // ffmpeg's key info file: the key URI written into the playlist, the local key file, then
        // the IV.
        Files.write(new File(src, "key.info").toPath(), ("key.hex\n" + src + "/key.bin\n00112233445566778899aabbccddeeff\n").getBytes());
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", "-c:v", "mpeg2video", "-g", "10", "-f", "hls",
                "-hls_time", "1", "-hls_list_size", "0", "-hls_key_info_file", src + "/key.info",
                "-hls_segment_filename", src + "/e%d.ts", src + "/media.m3u8");
        // An effectively final copy that the dispatcher can capture.
        String hex = keyHex;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String name = request.getPath().substring(request.getPath().lastIndexOf('/') + 1);
                    // Answers by last path part: the master lists media.m3u8 and low.m3u8, and
                    // low.m3u8 has no file, so it would answer 404.
                    switch (name) {
                        case "master.m3u8":
                            return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nmedia.m3u8\n"
                                    + "#EXT-X-STREAM-INF:BANDWIDTH=100000\nlow.m3u8\n");
                        case "key.hex":
                            return new MockResponse().setBody(hex);
                        default:
                            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(src, name).toPath())));
                    }
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // A local RTC server with one provider, one account u/p and channel ch pointing at the
        // master playlist; port 0 picks a free port.
        providers.RtcServer rtc = new providers.RtcServer(new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"providers\":[{\"providerId\":\"P1\",\"emails\":[]}],\"accounts\":[{\"email\":\"u\",\"password\":\"p\",\"providerId\":\"P1\"}],"
                        + "\"channels\":[{\"id\":\"ch\",\"name\":\"Chan\",\"url\":\"" + server.url("/hls/master.m3u8") + "\"}]}"), 0);
        // These properties send the app's RTC requests to the local RtcServer over plain HTTP;
        // finally clears them so later tests do not inherit them.
        System.setProperty("rtc.scheme", "http");
        System.setProperty("rtc.master", rtc.host());
        try {
            int playlistId = playlist("RTC", "MODERN");
            addRow("r1", playlistId);
            String listener = h.listen(ID, "progress");

            h.post(ID, "record", record("r1", "rec_r1", 3, playlistId));

            awaitStatus(listener, "r1", "COMPLETED", 60000);
            // Three 1 s segments, decrypted and recorded, measure 3.0 ± 0.5 s.
            assertEquals(3.0, seconds(new File(root, "Recordings/rec_r1.ts")), 0.5);
            assertEquals("COMPLETED", off(() -> db().getRecordingDao().findByTaskId("r1")).getStatus());
        } finally {
            System.clearProperty("rtc.scheme");
            System.clearProperty("rtc.master");
            rtc.close();
        }
    }

    @Test
    public void downloadCatchupFetchesEverySegmentIntoOneRemuxedFile() throws Exception {
        File src = segments();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if (path.endsWith(".m3u8")) {
                        // A finished playlist of four root-relative segments ending in
                        // EXT-X-ENDLIST.
                        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
                        for (int i = 0; i < 4; i++) m3u8.append("#EXTINF:1.000000,\n/hls/s").append(i).append(".ts\n");
                        return new MockResponse().setBody(m3u8.append("#EXT-X-ENDLIST\n").toString());
                    }
                    File seg = new File(src, path.substring(path.lastIndexOf('/') + 1));
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(seg.toPath())));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");

        // A timeshift URL; the job reports downloadType CATCHUP and writes into Downloads under
        // outputFileName.
        h.post(ID, "download", o("taskId", "d1", "url", server.url("/timeshift/u/p/5/2026-01-01:10-00/42.m3u8").toString(),
                "outputFileName", "Catchup_1", "outputMaxTime", 4, "name", "News", "description", "d",
                "date", "2026-01-01", "channelName", "Chan", "playlistId", playlistId));

        JSONObject done = awaitStatus(listener, "d1", "COMPLETED", 60000);
        assertEquals("CATCHUP", done.getString("downloadType"));
        // Four 1 s segments give 4.0 s.
        assertEquals(4.0, seconds(new File(root, "Downloads/Catchup_1.ts")), 0.5);
    }

    @Test
    public void cancelSessionCancelsAnActiveRecording() throws Exception {
        // 20 000 TS packets of 188 bytes (3 760 000 bytes) sent at 500 packets (94 000 bytes) a
        // second, about 40 s of body, so a 600 s recording is still running when it is cancelled.
        byte[] body = new byte[188 * 20000];
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/live/")) {
                    return new MockResponse().setResponseCode(302).addHeader("Location", server.url("/stream/42.ts"));
                }
                return new MockResponse().setBody(new Buffer().write(body)).throttleBody(188 * 500, 1, java.util.concurrent.TimeUnit.SECONDS);
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "CLASSIC");
        addRow("k1", playlistId);
        String listener = h.listen(ID, "progress");
        h.post(ID, "record", record("k1", "rec_k1", 600, playlistId));
        awaitStatus(listener, "k1", "STARTED", 10000);

        // cancelSession answers true at once; the CANCELED event and the row update follow.
        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "k1")).getBoolean("value"));

        // The canceled event names the job type RECORDING, and the row ends as CANCELED.
        assertEquals("RECORDING", awaitStatus(listener, "k1", "CANCELED", 5000).getString("type"));
        assertEquals("CANCELED", off(() -> db().getRecordingDao().findByTaskId("k1")).getStatus());
        // A cancelled recording is removed from StreamRecordingManager as well.
        assertTrue(app.recording.StreamRecordingManager.getInstance(null).getRecordings().isEmpty());
    }

    @Test
    public void cancelSessionLeavesAModernRecordingCanceled() throws Exception {
        File src = segments();
        server = new MockWebServer();
        server.setDispatcher(stalkerLive(src));
        server.start();
        int playlistId = playlist("STALKER", "MODERN");
        addRow("s2", playlistId);
        String listener = h.listen(ID, "progress");
        h.post(ID, "record", record("s2", "rec_s2", 600, playlistId));
        // Waits for IN_PROGRESS, not just STARTED, so segments are being written when the cancel
        // arrives.
        awaitStatus(listener, "s2", "IN_PROGRESS", 15000);

        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "s2")).getBoolean("value"));

        awaitStatus(listener, "s2", "CANCELED", 5000);
        // Gives any late completion 4 s to appear before the row and every message sent are
        // checked for COMPLETED.
        Thread.sleep(4000);
        assertEquals("CANCELED", off(() -> db().getRecordingDao().findByTaskId("s2")).getStatus());
        for (JSONObject msg : h.sent) {
            assertFalse(msg.toString().contains("COMPLETED"));
        }
    }

    @Test
    public void compatibleVideoOfAUrlStreamsItThroughAFifoIntoHls() throws Exception {
        File clip = new File(root, "long.ts");
        // 40 s at 5 fps, 200 frames of MPEG-2 in one TS file.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=40:size=160x120:rate=5", "-c:v", "mpeg2video", "-g", "10",
                "-f", "mpegts", clip.getAbsolutePath());
        byte[] body = Files.readAllBytes(clip.toPath());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // The digits after bytes= pick the first byte: bytes=N- or bytes=N-M both serve
                // from N with 206, and a request without Range gets the whole body with 200.
                int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                // the 40 s clip arrives over about 8 s, as a network stream would
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(body, start, body.length - start))
                        .throttleBody(body.length / 16, 500, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });
        server.start();

        // The call resolves with the path of an HLS playlist under the storage root, already
        // holding at least one segment.
        String playlist = h.resolve(ID, "startCompatibleVideo", o("url", server.url("/movie/1.ts").toString())).getString("value");

        File m3u8 = new File(playlist);
        assertTrue(m3u8.getAbsolutePath().startsWith(root.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(m3u8.toPath())).contains("#EXTINF"));
        // The first request is dropped; the second must ask for bytes=0-<length>, using the clip's
        // full length from the first answer.
        server.takeRequest();
        assertEquals("bytes=0-" + body.length, server.takeRequest().getHeader("Range"));
        assertTrue(h.resolve(ID, "stopCompatibleVideo", null).getBoolean("value"));
        Thread.sleep(500);
        // Half a second after stop, the playlist's grandparent folder has been deleted.
        assertFalse(m3u8.getParentFile().getParentFile().exists());
    }

    @Test
    public void compatibleVideoAnswersFalseForAnUnreachableUrlAndWithoutAStorageRoot() throws Exception {
        // Nothing listens on port 1 on loopback, so the start answers false.
        String call = h.post(ID, "startCompatibleVideo", o("url", "http://127.0.0.1:1/movie/1.ts"));
        // await on a posted call's id reads its reply; the answer sits in the message's data.
        assertFalse(h.await(call, 0, 10000).getJSONObject("data").getBoolean("value"));

        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[188 * 100])));
        server.start();
        off(() -> {
            // With no storage root set, a reachable URL still answers false.
            SettingStore.getInstance(RuntimeEnvironment.getApplication()).deleteSetting("RECORDING_STORAGE_PATH");
            return null;
        });
        call = h.post(ID, "startCompatibleVideo", o("url", server.url("/movie/2.ts").toString()));
        assertFalse(h.await(call, 0, 10000).getJSONObject("data").getBoolean("value"));
    }

    @Test
    public void compatibleVideoOfAUrlWithoutALengthAsksForTheWholeRest() throws Exception {
        File clip = new File(root, "clip.ts");
        // No -f option: the .ts extension selects MPEG-TS.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", "-c:v", "mpeg2video", clip.getAbsolutePath());
        byte[] body = Files.readAllBytes(clip.toPath());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A chunked body in 8192-byte chunks carries no Content-Length.
                return new MockResponse().setChunkedBody(new Buffer().write(body), 8192);
            }
        });
        server.start();

        h.post(ID, "startCompatibleVideo", o("url", server.url("/live/1.ts").toString()));

        server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
        // With no length known, the second request asks for the open-ended bytes=0- instead of a
        // bounded range.
        assertEquals("bytes=0-", server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS).getHeader("Range"));
        assertTrue(h.resolve(ID, "stopCompatibleVideo", null).getBoolean("value"));
    }

    /** Ten 1-second segments s0.ts..s9.ts whose video has PID 0x300, which ffmpeg's remux makes 0x100. */
    File pidSegments() throws Exception {
        File dir = new File(root, "src");
        dir.mkdirs();
        // -hls_list_size 0 keeps all ten segments in all.m3u8; -hls_ts_options passes the start
        // PID to each segment's MPEG-TS muxer.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=10", "-c:v", "mpeg2video", "-g", "10", "-f", "hls",
                "-hls_time", "1", "-hls_list_size", "0", "-hls_ts_options", "mpegts_start_pid=0x300",
                "-hls_segment_filename", dir + "/s%d.ts", dir + "/all.m3u8");
        return dir;
    }

    static String pid(File media) throws Exception {
        // Prints each stream's id, the TS PID in hex such as 0x100, one per line; the callers
        // check the first.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=id", "-of", "csv=p=0",
                media.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** Serves the playlist at paths starting with playlistPath and the segments of src by name; 404 for a missing one. */
    static Dispatcher serve(File src, String playlistPath, java.util.function.Supplier<String> m3u8) {
        // The playlist supplier is called on each request, so a live window can move between
        // polls.
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    // The prefix match lets the playlist path carry any query or extension after
                    // it.
                    if (path.startsWith(playlistPath)) {
                        return new MockResponse().setBody(m3u8.get());
                    }
                    // Other paths are served from src by their last path part; a missing file
                    // throws and becomes a 404.
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(src, path.substring(path.lastIndexOf('/') + 1)).toPath())));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        };
    }

    /** Makes dir a link to an empty folder on another file system (/dev/shm) than the storage root. */
    static void onAnotherFileSystem(File dir) throws Exception {
        // /dev/shm is a tmpfs on Linux, apart from the temp dir, so a file moved from there needs
        // a copy rather than a rename.
        File elsewhere = Files.createTempDirectory(java.nio.file.Paths.get("/dev/shm"), "tmp").toFile();
        elsewhere.deleteOnExit();
        dir.getParentFile().mkdirs();
        // An existing folder at dir is removed first; deleteIfExists throws if it is a non-empty
        // directory.
        Files.deleteIfExists(dir.toPath());
        // dir becomes a symbolic link, so anything the app writes there lands on the other file
        // system.
        Files.createSymbolicLink(dir.toPath(), elsewhere.toPath());
    }

    JSONObject catchup(String taskId, String name, int playlistId) throws Exception {
        // The URL's path equals the prefix that serve() is given for the playlist.
        return o("taskId", taskId, "url", server.url("/timeshift/u/p/5/2026-01-01:10-00/42.m3u8").toString(), "outputFileName", name,
                "outputMaxTime", 4, "name", "News", "description", "d", "date", "2026-01-01", "channelName", "Chan", "playlistId", playlistId);
    }

    @Test
    public void downloadCatchupResolvesItsSegmentUrlsSkipsAMissingOneAndRemuxesANameWithSpaces() throws Exception {
        File src = pidSegments();
        server = new MockWebServer();
        server.start();
        // Four entries, one per URI form: relative s0.ts, an absolute URL to s1, root-relative
        // /hls/s2.ts, and gone.ts, which has no file and answers 404; the download keeps the other
        // three and lasts 3 s.
        String m3u8 = "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\ns0.ts\n#EXTINF:1.0,\n" + server.url("/hls/s1.ts")
                + "\n#EXTINF:1.0,\n/hls/s2.ts\n#EXTINF:1.0,\ngone.ts\n#EXT-X-ENDLIST\n";
        // The dispatcher is set after start, since the playlist needs the server's URL.
        server.setDispatcher(serve(src, "/timeshift/u/p/5/2026-01-01:10-00/42.m3u8", () -> m3u8));
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");

        h.post(ID, "download", catchup("d2", "Catchup 2", playlistId));

        awaitStatus(listener, "d2", "COMPLETED", 30000);
        // The output keeps the space in its file name.
        File out = new File(root, "Downloads/Catchup 2.ts");
        assertEquals(3.0, seconds(out), 0.5);
        // A video PID of 0x100 shows the file went through ffmpeg's remux.
        assertTrue(pid(out).startsWith("0x100"));
    }

    @Test
    public void downloadCatchupKeepsItsFileWhenTheRemuxFailsAndWhenItsTmpIsOnAnotherFileSystem() throws Exception {
        File src = pidSegments();
        server = new MockWebServer();
        server.setDispatcher(serve(src, "/timeshift/u/p/5/2026-01-01:10-00/42.m3u8", () -> "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\ns0.ts\n#EXTINF:1.0,\ns1.ts\n#EXT-X-ENDLIST\n"));
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");
        // an earlier download of the same programme was stopped while remuxing: ffmpeg won't overwrite what it left
        File stale = new File(root, "Downloads/tmp/Catchup_3_muxed.ts");
        stale.getParentFile().mkdirs();
        // One TS packet of zeros sits where the remux writes its output.
        Files.write(stale.toPath(), new byte[188]);

        h.post(ID, "download", catchup("d3", "Catchup_3", playlistId));

        awaitStatus(listener, "d3", "COMPLETED", 30000);
        // Two segments in the playlist give 2.0 s, with the leftover file still in place.
        assertEquals(2.0, seconds(new File(root, "Downloads/Catchup_3.ts")), 0.5);

        // With the leftover gone, tmp is turned into a link to /dev/shm, so the finished file must
        // cross file systems into Downloads.
        Files.delete(stale.toPath());
        onAnotherFileSystem(new File(root, "Downloads/tmp"));

        h.post(ID, "download", catchup("d4", "Catchup_4", playlistId));

        awaitStatus(listener, "d4", "COMPLETED", 30000);
        // PID 0x100 shows that the remux ran and that its output reached Downloads from the other
        // file system.
        assertTrue(pid(new File(root, "Downloads/Catchup_4.ts")).startsWith("0x100"));
    }

    @Test
    public void recordAStalkerLiveOfRelativeSegmentNamesIntoANameWithSpacesAndATmpElsewhere() throws Exception {
        File src = pidSegments();
        long t0 = System.currentTimeMillis();
        server = new MockWebServer();
        server.setDispatcher(serve(src, "/play/live.php", () -> {
            // The same moving window as stalkerLive, capped at 7, but with segment names relative
            // to the playlist.
            int seq = (int) Math.min((System.currentTimeMillis() - t0) / 1000, 7);
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (int i = seq; i < seq + 3; i++) m3u8.append("#EXTINF:1.0,\ns").append(i).append(".ts\n");
            return m3u8.toString();
        }));
        server.start();
        int playlistId = playlist("STALKER", "MODERN");
        // Set before the record call, so the recorder's tmp is already a link to /dev/shm.
        onAnotherFileSystem(new File(root, "Recordings/tmp"));
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("s3", "rec s3", 4, playlistId));

        awaitStatus(listener, "s3", "COMPLETED", 60000);
        File out = new File(root, "Recordings/rec s3.ts");
        // Four 1 s segments, checked with 0.6 s of tolerance.
        assertEquals(4.0, seconds(out), 0.6);
        assertTrue(pid(out).startsWith("0x100"));
    }

    @Test
    public void recordAProgressiveStreamIntoANameWithSpacesAndATmpElsewhere() throws Exception {
        File ts = new File(root, "whole.ts");
        // The start PID is given as a muxer option directly, because this is one TS file rather
        // than HLS.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=10", "-c:v", "mpeg2video", "-g", "10",
                "-mpegts_start_pid", "0x300", ts.getAbsolutePath());
        byte[] body = Files.readAllBytes(ts.toPath());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/live/")) {
                    return new MockResponse().setResponseCode(302).addHeader("Location", server.url("/stream/42.ts"));
                }
                return new MockResponse().setBody(new Buffer().write(body))
                        .throttleBody(body.length / 10, 1, java.util.concurrent.TimeUnit.SECONDS);
            }
        });
        server.start();
        // A CLASSIC playlist reaches the stream through the /live/ path, which answers with the
        // redirect.
        int playlistId = playlist("XTREAM", "CLASSIC");
        onAnotherFileSystem(new File(root, "Recordings/tmp"));
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("c2", "rec c2", 3, playlistId));

        awaitStatus(listener, "c2", "COMPLETED", 60000);
        // PID 0x100 shows the progressive recording was remuxed before reaching the named file.
        assertTrue(pid(new File(root, "Recordings/rec c2.ts")).startsWith("0x100"));
    }

    @Test
    public void recordAProgressiveStreamThatReconnectsWritesTheOverlapOnce() throws Exception {
        // 300 000 seeded random bytes, not media, so the output can be compared byte for byte.
        byte[] body = new byte[300_000];
        new Random(3).nextBytes(body);
        java.util.concurrent.atomic.AtomicInteger streams = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.CountDownLatch over = new java.util.concurrent.CountDownLatch(1);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/live/")) {
                    return new MockResponse().setResponseCode(302).addHeader("Location", server.url("/stream/42.ts"));
                }
                // each connection is probed first; the stream ends early and its reconnection starts 50,000 bytes back
                switch (streams.incrementAndGet()) {
                    // Requests 1 and 3 are empty probe answers; request 2 sends bytes 0 to 199 999
                    // and ends; request 4 sends bytes 150 000 to the end; any later request trips
                    // the latch with a 404.
                    case 1:
                    case 3:
                        return new MockResponse();
                    case 2:
                        return new MockResponse().setBody(new Buffer().write(body, 0, 200_000));
                    case 4:
                        return new MockResponse().setBody(new Buffer().write(body, 150_000, 150_000));
                    default:
                        over.countDown();
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "CLASSIC");

        // No row is added: the file alone is checked.
        h.post(ID, "record", record("c3", "rec_c3", 600, playlistId));

        // The recording asks for 600 s, so the test ends on the fifth stream request rather than
        // on a completed event.
        assertTrue(over.await(20, java.util.concurrent.TimeUnit.SECONDS));
        // A match means the 50 000-byte overlap was found and written once: 200 000 + 150 000 − 50
        // 000 = 300 000 bytes.
        assertArrayEquals(body, Files.readAllBytes(new File(root, "Recordings/rec_c3.ts").toPath()));
    }

    @Test
    public void processRecordingScheduleCreatesRowsForTheScheduledDays() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Tomorrow's short English day name, such as Mon, the form the schedule's day field is
        // given here.
        String day = tomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        // now is in Unix seconds; the second schedule starts 7 × 86 400 s later.
        int now = (int) (System.currentTimeMillis() / 1000);
        off(() -> {
            db().getRecordingScheduleDao().insert(new RecurringRecording("Show", now, 3600, 600, day, null, "c9", "Nine", "cmd9", 1));
            // starts only in a week: no row yet
            db().getRecordingScheduleDao().insert(new RecurringRecording("Later", now + 7 * 86400, 3600, 600, day, null, "c8", "Eight", "cmd8", 1));
            return null;
        });

        // Run twice: the single row expected below shows a second run adds no duplicate.
        h.resolve(ID, "processRecordingSchedule", null);
        h.resolve(ID, "processRecordingSchedule", null);

        List<RecordingEntity> rows = off(() -> db().getRecordingDao().findAllFuture());
        // Only rows for the two channels here are kept; other future rows are ignored.
        rows.removeIf(r -> !r.getChannelId().matches("c[89]"));
        assertEquals(1, rows.size());
        assertEquals("c9", rows.get(0).getChannelId());
        // The row made from the schedule starts as CREATED.
        assertEquals("CREATED", rows.get(0).getStatus());
    }

    @Test
    public void downloadMovieResumesAfterADroppedConnectionAndCompletes() throws Exception {
        // 3 000 000 seeded random bytes, so the resumed file can be compared exactly.
        byte[] movie = new byte[3_000_000];
        new Random(1).nextBytes(movie);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    // The first request, without Range, is cut partway through the body.
                    return new MockResponse().setBody(new Buffer().write(movie))
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                // The resumed answer starts at the requested byte with 206; the file only matches
                // if the resume asks from exactly where the first body broke off.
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
        // Two requests: the cut one and a single resume.
        assertEquals(2, server.getRequestCount());
        // Metadata goes to Downloads/Movies/metadata as <name>.metadata.<extension>.
        JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(root, "Downloads/Movies/metadata/Movie_1.metadata.mp4").toPath())));
        assertEquals("Movie", meta.getString("title"));
        // a finished download is no longer in progress
        assertEquals(0, h.resolve(ID, "getInProgressDownloads", null).getJSONArray("value").length());
    }

    @Test
    public void cancelSessionStopsARunningDownloadAndAnUnknownIdStillAnswersTrue() throws Exception {
        server = new MockWebServer();
        // 2 000 000 bytes sent 100 000 every 100 ms, about 2 s, long enough to cancel midway.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[2_000_000]))
                .throttleBody(100_000, 100, java.util.concurrent.TimeUnit.MILLISECONDS));
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");
        h.post(ID, "downloadTVShow", o("taskId", "t1", "url", server.url("/series/u/p/7.mkv").toString(),
                "outputFileName", "Ep_1", "name", "Ep", "description", "d", "playlistId", playlistId));
        awaitStatus(listener, "t1", "IN_PROGRESS", 10000);
        // While running, the download is listed by its task id.
        assertEquals("t1", h.resolve(ID, "getInProgressDownloads", null).getJSONArray("value").getJSONObject(0).getString("taskId"));

        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "t1")).getBoolean("value"));
        JSONObject canceled = awaitStatus(listener, "t1", "CANCELED", 5000);
        // The canceled event names the job type DOWNLOAD.
        assertEquals("DOWNLOAD", canceled.getString("type"));
        assertEquals(0, h.resolve(ID, "getInProgressDownloads", null).getJSONArray("value").length());
        // 1.5 s, long enough for an uncancelled 2 s body to finish and send COMPLETED.
        Thread.sleep(1500);
        for (JSONObject msg : h.sent) {
            assertFalse(msg.toString().contains("COMPLETED"));
        }
        // The partial TV show file stays shorter than the full body.
        assertTrue(new File(root, "Downloads/TVShows/Ep_1.mkv").length() < 2_000_000);

        // An id with no running job answers true as well.
        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "nothing")).getBoolean("value"));
    }

    @Test
    public void listingsPageTheFilesWithTheirMetadataAndDeleteRemovesBoth() throws Exception {
        File dir = new File(root, "Downloads/Movies");
        new File(dir, "metadata").mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            // One-byte files with metadata JSON holding their titles; the 20 ms sleeps give each
            // file a later modification time than the one before.
            Files.write(new File(dir, name + ".mp4").toPath(), new byte[]{1});
            Files.write(new File(dir, "metadata/" + name + ".metadata.mp4").toPath(), ("{\"title\":\"" + name + "\"}").getBytes());
            Thread.sleep(20);
        }

        // Page 1 of size 2 from three files starts with c, the newest, so pages run newest first;
        // listings answer under data, not value.
        JSONArray page = h.resolve(ID, "getMovies", o("path", dir.getAbsolutePath(), "page", 1, "limit", 2)).getJSONArray("data");
        assertEquals(2, page.length());
        assertEquals("c.mp4", page.getJSONObject(0).getString("fileName"));
        assertEquals("c", page.getJSONObject(0).getJSONObject("metadata").getString("title"));
        // getRecordings lists all three files of the folder without paging.
        assertEquals(3, h.resolve(ID, "getRecordings", o("path", dir.getAbsolutePath())).getJSONArray("data").length());

        // Deleting a file also removes its metadata file and leaves the other files alone.
        h.resolve(ID, "deleteFile", o("path", new File(dir, "b.mp4").getAbsolutePath()));
        assertFalse(new File(dir, "b.mp4").exists());
        assertFalse(new File(dir, "metadata/b.metadata.mp4").exists());
        assertTrue(new File(dir, "a.mp4").exists());
    }

    @Test
    public void getMediaInfoAnswersFfprobeJson() throws Exception {
        File clip = new File(root, "clip.ts");
        // One second of MPEG-2 test pattern at 160×120 in TS.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-c:v", "mpeg2video", "-f", "mpegts", clip.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());

        // The value is JSON text from ffprobe; streams[0] is the clip's video.
        JSONObject info = new JSONObject(h.resolve(ID, "getMediaInfo", o("url", clip.getAbsolutePath())).getString("value"));
        assertEquals("mpeg2video", info.getJSONArray("streams").getJSONObject(0).getString("codec_name"));
        assertEquals(160, info.getJSONArray("streams").getJSONObject(0).getInt("width"));
    }

    @Test
    public void getStorageDevicesListsTheLocalVolumesAndTheStoredShares() throws Exception {
        // The share is stored through getPlaylistDao as a ChannelItem whose image field holds the
        // smb URL.
        java.util.UUID id = java.util.UUID.randomUUID();
        off(() -> {
            db().getPlaylistDao().insert(new app.data.model.ChannelItem(id, "NAS", provider.ShareType.SMB,
                    "smb://127.0.0.1/share/NorsaFenPlayer", "u", "p"));
            return null;
        });

        JSONArray devices = h.resolve(ID, "getStorageDevices", null).getJSONArray("value");

        // Two entries: a local volume first with a positive totalMemory, then the stored share
        // with its name, its UUID as path and SMB as file system.
        assertEquals(2, devices.length());
        assertTrue(devices.getJSONObject(0).getLong("totalMemory") > 0);
        JSONObject share = devices.getJSONObject(1);
        assertEquals("NAS", share.getString("name"));
        assertEquals(id.toString(), share.getString("path"));
        assertEquals("SMB", share.getString("fileSystem"));
    }

    /** Debian's smbd on 127.0.0.1 sharing dir/share as "share", user root with password "secret"; returns its port. */
    static int samba(File dir, List<Process> started) throws Exception {
        // Binds only to loopback, with NetBIOS and printers off.
        StringBuilder conf = new StringBuilder("[global]\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n"
                + "disable netbios = yes\nload printers = no\nlog file = " + dir + "/log\n");
        // Each state folder smbd uses is placed under dir, with spaces turned into underscores:
        // "lock directory" becomes dir/lock_directory.
        for (String d : new String[]{"private dir", "lock directory", "state directory", "cache directory", "pid directory", "ncalrpc dir"}) {
            File f = new File(dir, d.replace(' ', '_'));
            f.mkdirs();
            conf.append(d).append(" = ").append(f).append('\n');
        }
        int port;
        // Port 0 yields a free port; the socket is closed so smbd can bind it.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        new File(dir, "share").mkdirs();
        conf.append("smb ports = ").append(port).append("\npassdb backend = tdbsam:").append(dir).append("/passdb.tdb\n")
                .append("[share]\npath = ").append(dir).append("/share\nread only = no\n");
        File smbConf = new File(dir, "smb.conf");
        Files.write(smbConf.toPath(), conf.toString().getBytes());
        // pdbedit -t reads the new password twice from stdin; its output is drained before
        // waitFor, so a full pipe cannot block it.
        Process user = new ProcessBuilder("pdbedit", "-s", smbConf.getPath(), "-a", "-u", "root", "-t").redirectErrorStream(true).start();
        user.getOutputStream().write("secret\nsecret\n".getBytes());
        user.getOutputStream().close();
        user.getInputStream().readAllBytes();
        assertEquals(0, user.waitFor());
        // -F keeps smbd in the foreground, so destroying the Process in started stops the server.
        started.add(new ProcessBuilder("smbd", "-F", "-s", smbConf.getPath())
                .redirectOutput(new File(dir, "smbd.out")).redirectErrorStream(true).start());
        // Retries every 100 ms for up to 10 s until a TCP connection to the port succeeds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return port;
            } catch (java.io.IOException notYet) {
                assertTrue("smbd did not start", System.currentTimeMillis() < end);
            }
        }
    }

    @Test
    public void addNetworkShareStoresASambaShareWhoseRootRecordingsThenUse() throws Exception {
        File dir = Files.createTempDirectory("smb").toFile();
        List<Process> smbd = new java.util.ArrayList<>();
        try {
            int port = samba(dir, smbd);

            // The hostname carries the port, and path names the share.
            JSONObject answer = h.resolve(ID, "addNetworkShare", o("name", "NAS", "type", "SMB", "hostname", "127.0.0.1:" + port,
                    "path", "share", "username", "root", "password", "secret"));

            assertTrue(answer.getBoolean("value"));
            // the app folder is made and the probe file is gone
            assertArrayEquals(new String[]{"NorsaFenPlayer"}, new File(dir, "share").list());
            List<app.data.model.ChannelItem> shares = off(() -> db().getPlaylistDao().getAll());
            // Keeps only the share whose stored URL points at this port and its app folder.
            shares.removeIf(share -> !share.getImage().equals("smb://127.0.0.1:" + port + "/share/NorsaFenPlayer"));
            assertEquals(1, shares.size());

            // a recording root of ns://<uuid> is taken once a probe write over SMB works
            String root = "ns://" + shares.get(0).getId();
            off(() -> {
                SettingStore.getInstance(RuntimeEnvironment.getApplication()).putSetting("RECORDING_STORAGE_PATH", root);
                return null;
            });
            assertEquals(root, off(() -> RecordingService.getRecordingStoragePath(RuntimeEnvironment.getApplication())));
            // Resolving the path also creates tmp inside the share's app folder.
            assertTrue(new File(dir, "share/NorsaFenPlayer/tmp").isDirectory());
        } finally {
            // smbd is stopped even when an assertion fails.
            for (Process p : smbd) p.destroy();
        }
    }

    @Test
    public void addNetworkShareRefusesAShareThatDoesNotAnswer() throws Exception {
        // Nothing answers on port 1 on loopback, so adding the share fails.
        JSONObject answer = h.resolve(ID, "addNetworkShare", o("name", "NAS", "type", "SMB", "hostname", "127.0.0.1:1",
                "path", "share", "username", "u", "password", "p"));
        assertFalse(answer.getBoolean("value"));
        // No share row with that host and port was stored.
        for (app.data.model.ChannelItem share : off(() -> db().getPlaylistDao().getAll())) {
            assertFalse(share.getImage().startsWith("smb://127.0.0.1:1/"));
        }
    }

    /** A live window of three 1-second segments from sequence seq on, named relative to the playlist. */
    static MockResponse window(int seq) {
        // window(2) lists s2, s3 and s4 with media sequence 2.
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (int i = seq; i < seq + 3; i++) m3u8.append("#EXTINF:1.000000,\ns").append(i).append(".ts\n");
        return new MockResponse().setBody(m3u8.toString());
    }

    /** The file of dir named as the last part of the request's path. */
    static MockResponse file(File dir, String path) {
        try {
            // A missing file's IOException becomes a 404.
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(dir, path.substring(path.lastIndexOf('/') + 1)).toPath())));
        } catch (java.io.IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

    @Test
    public void recordXtreamLiveHlsWhoseWindowJumpsPastItsLengthAndLeaveNoFileOpen() throws Exception {
        File src = segments();
        AtomicInteger polls = new AtomicInteger();
        List<String> segments = Collections.synchronizedList(new ArrayList<>());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The first poll lists s0 to s2 and every later one s5 to s7; a 5 s recording
                // takes s0, s1, s2, s5 and s6, skipping past the jump instead of waiting for lost
                // segments.
                if (path.endsWith(".m3u8")) {
                    // a delayed poll: the three-segment window has moved on by five
                    return window(polls.incrementAndGet() == 1 ? 0 : 5);
                }
                // Every segment request is logged by name; sorting it later makes the check
                // independent of request order.
                segments.add(path.substring(path.lastIndexOf('/') + 1));
                return file(src, path);
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("j1", "rec_j1", 5, playlistId));

        awaitStatus(listener, "j1", "COMPLETED", 30000);
        Collections.sort(segments);
        assertEquals("[s0.ts, s1.ts, s2.ts, s5.ts, s6.ts]", segments.toString());
        // no file descriptor of this process is left on the output file
        Process fds = new ProcessBuilder("ls", "-l", "/proc/" + ProcessHandle.current().pid() + "/fd").start();
        // Lists this JVM's open descriptors under /proc on Linux; none may point at the finished
        // output file.
        assertFalse(new String(fds.getInputStream().readAllBytes()).contains("rec_j1"));
    }

    @Test
    public void recordXtreamLiveHlsKeepsItsServerWhenAnotherAnswersBrieflyTwice() throws Exception {
        File src = segments();
        AtomicInteger polls = new AtomicInteger();
        List<String> segments = Collections.synchronizedList(new ArrayList<>());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/live/u/p/42.")) {
                    int n = polls.incrementAndGet();
                    // the 2nd poll, and five seconds later the 7th, reach another host
                    if (n == 2 || n == 7) {
                        return new MockResponse().setResponseCode(302).addHeader("Location", "http://127.0.0.1:" + server.getPort() + "/other/42.m3u8");
                    }
                    // Polls 1 to 7 get window(0) apart from the two redirects; from poll 8 on,
                    // window(n − 7) moves the window one segment per poll.
                    return window(n < 8 ? 0 : n - 7);
                }
                if (path.startsWith("/other/")) {
                    // The other host also answers a window from s0, whose segments resolve under
                    // /other/.
                    return window(0);
                }
                segments.add(path.substring(path.lastIndexOf('/') + 1));
                return file(src, path);
            }
        });
        server.start();
        assertEquals("localhost", server.url("/").host());
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("b1", "rec_b1", 6, playlistId));

        awaitStatus(listener, "b1", "COMPLETED", 40000);
        Collections.sort(segments);
        // Six distinct segments, s0 to s5, each fetched once for the 6 s recording.
        assertEquals("[s0.ts, s1.ts, s2.ts, s3.ts, s4.ts, s5.ts]", segments.toString());
    }

    @Test
    public void recordStalkerLiveHlsDropsASegmentWhoseBodyIsCutShort() throws Exception {
        File src = segments();
        Dispatcher live = stalkerLive(src);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // the connection drops halfway through s1's body, each time
                MockResponse response = live.dispatch(request);
                // s1 never arrives whole.
                return request.getPath().endsWith("/s1.ts") ? response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : response;
            }
        });
        server.start();
        int playlistId = playlist("STALKER", "MODERN");
        String listener = h.listen(ID, "progress");

        h.post(ID, "record", record("s3", "rec_s3", 3, playlistId));

        awaitStatus(listener, "s3", "COMPLETED", 40000);
        // The recording still completes with data written.
        assertTrue(new File(root, "Recordings/rec_s3.ts").length() > 0);
    }

    @Test
    public void aRecordingWithACoverGoesOnWhenItsMetadataCouldNotBeWritten() throws Exception {
        File src = segments();
        server = new MockWebServer();
        server.setDispatcher(stalkerLive(src));
        server.start();
        new File(root, "Recordings").mkdirs();
        Files.write(new File(root, "Recordings/metadata").toPath(), new byte[0]); // a file where its folder goes
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions of any thread are collected; the previous handler is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            int playlistId = playlist("STALKER", "MODERN");
            String listener = h.listen(ID, "progress");

            // The cover URL resolves to a segment file, so the image download succeeds while the
            // metadata write cannot.
            h.post(ID, "record", record("s4", "rec_s4", 2, playlistId).put("imageUrl", server.url("/cover/s0.ts").toString()));

            awaitStatus(listener, "s4", "COMPLETED", 40000);
            // An empty list: no thread died from the failed metadata write.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void downloadMovieKeepsNoPosterFromAnErrorAnswer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any non-.mp4 path, the poster among them, answers 404 with an HTML body.
                return request.getPath().endsWith(".mp4") ? new MockResponse().setBody(new Buffer().write(new byte[100_000]))
                        : new MockResponse().setResponseCode(404).setBody("<html>Not Found</html>");
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");

        h.post(ID, "downloadMovie", o("taskId", "m2", "url", server.url("/movie/u/p/56.mp4").toString(), "outputFileName", "Movie_2",
                "name", "Movie", "description", "d", "imageUrl", server.url("/poster.png").toString(), "playlistId", playlistId));

        awaitStatus(listener, "m2", "COMPLETED", 30000);
        Thread.sleep(1000); // the poster's answer is in by then
        JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(root, "Downloads/Movies/metadata/Movie_2.metadata.mp4").toPath())));
        assertEquals("Movie", meta.getString("title"));
        // No image key is written from the error answer.
        assertFalse(meta.has("image"));
    }

    @Test
    public void cancelSessionStopsADownloadRetryingThroughANetworkFailure() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getHeader("Range") == null) {
                    // The first request, without Range, is cut midway; each resumed request waits
                    // 200 ms and then closes the connection without answering.
                    return new MockResponse().setBody(new Buffer().write(new byte[2_000_000]))
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                // the network is down: each resumed request fails
                Thread.sleep(200);
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        server.start();
        int playlistId = playlist("XTREAM", "MODERN");
        String listener = h.listen(ID, "progress");
        h.post(ID, "downloadTVShow", o("taskId", "t2", "url", server.url("/series/u/p/8.mkv").toString(),
                "outputFileName", "Ep_2", "name", "Ep", "description", "d", "playlistId", playlistId));
        awaitStatus(listener, "t2", "IN_PROGRESS", 10000);
        // Waits, for up to 10 s, until at least one resume has been tried (three requests in
        // total).
        for (long end = System.currentTimeMillis() + 10000; server.getRequestCount() < 3; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }

        assertTrue(h.resolve(ID, "cancelSession", o("taskId", "t2")).getBoolean("value"));

        // After a 1 s settle, the request count must not grow over the next 1.5 s, so the retrying
        // has stopped.
        Thread.sleep(1000);
        int requests = server.getRequestCount();
        Thread.sleep(1500);
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void recordAnRtcChannelThroughAFailingApiAnAbsoluteVariantAndAWindowSlidingPastItsLastSegment() throws Exception {
        File src = new File(root, "rtc");
        src.mkdirs();
        byte[] key = new byte[16];
        new Random(3).nextBytes(key);
        Files.write(new File(src, "key.bin").toPath(), key);
        Files.write(new File(src, "key.info").toPath(), ("key.hex\n" + src + "/key.bin\n00112233445566778899aabbccddeeff\n").getBytes());
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", "-c:v", "mpeg2video", "-g", "10", "-f", "hls",
                "-hls_time", "1", "-hls_list_size", "0", "-hls_key_info_file", src + "/key.info",
                "-hls_segment_filename", src + "/e%d.ts", src + "/all.m3u8");
        // %032x pads to 32 hex digits in one step.
        String hex = String.format("%032x", new java.math.BigInteger(1, key));
        // t0[0] marks the first API call and t0[1] the first media playlist poll; they are held in
        // an array so the dispatcher can set them.
        long[] t0 = new long[2];
        AtomicInteger logins = new AtomicInteger();
        List<String> segments = Collections.synchronizedList(new ArrayList<>());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String result;
                // API requests carry a body: getStreamLink requests get the master URL, and every
                // other one counts as a sign-in.
                if (path.startsWith("/BpiAppServer/")) {
                    String bws = request.getBody().readUtf8();
                    if (t0[0] == 0) t0[0] = System.currentTimeMillis();
                    if (!bws.contains("getStreamLink")) {
                        logins.incrementAndGet();
                        // the API refuses every sign-in for its first 1.5 s
                        result = System.currentTimeMillis() - t0[0] < 1500 ? "<success>0</success>"
                                : "<success>1</success><MyProviderURL>127.0.0.1:" + server.getPort() + "</MyProviderURL>";
                    } else {
                        // The stream link hands out the master playlist on this same server.
                        result = "<success>1</success><url>" + server.url("/hls/master.m3u8") + "</url>";
                    }
                    return new MockResponse().setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><bws><result>" + result + "</result></bws>");
                }
                switch (path) {
                    case "/hls/master.m3u8":
                        // The variant URI is an absolute URL.
                        return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\n" + server.url("/cdn/live.m3u8") + "\n");
                    case "/cdn/live.m3u8":
                        // two segments, then the window jumps on past them
                        if (t0[1] == 0) t0[1] = System.currentTimeMillis();
                        // Within 1 s of the first poll the window is sequence 0, listing e0 and
                        // e1; after that it is sequence 3, listing e3, e4 and e5, so e2 is never
                        // listed.
                        int seq = System.currentTimeMillis() - t0[1] < 1000 ? 0 : 3;
                        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq
                                + "\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.hex\",IV=0x00112233445566778899aabbccddeeff\n");
                        // The key URI and IV apply to every listed segment.
                        for (int i = seq; i < (seq == 0 ? 2 : 6); i++) m3u8.append("#EXTINF:1.000000,\ne").append(i).append(".ts\n");
                        return new MockResponse().setBody(m3u8.toString());
                    case "/cdn/key.hex":
                        return new MockResponse().setBody(hex);
                    default:
                        segments.add(path);
                        // Every other path is logged; only /cdn/e paths are served from files, and
                        // the rest answer 404.
                        return path.startsWith("/cdn/e") ? file(src, path) : new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        System.setProperty("rtc.scheme", "http");
        // The RTC master is this mock server itself, so sign-ins hit the BpiAppServer stub.
        System.setProperty("rtc.master", "127.0.0.1:" + server.getPort());
        try {
            int playlistId = playlist("RTC", "MODERN");
            String listener = h.listen(ID, "progress");

            h.post(ID, "record", record("r2", "rec_r2", 3, playlistId));

            awaitStatus(listener, "r2", "COMPLETED", 40000);
            Collections.sort(segments);
            // e0 and e1 from the first window, then e3 after the jump: a 3 s recording takes three
            // segments, and e2 is never requested.
            assertEquals("[/cdn/e0.ts, /cdn/e1.ts, /cdn/e3.ts]", segments.toString());
            assertTrue(new File(root, "Recordings/rec_r2.ts").length() > 0);
            // Sign-ins refused for 1.5 s may be retried, but no more than five in total.
            assertTrue(logins.get() + " sign-ins", logins.get() <= 5);
        } finally {
            System.clearProperty("rtc.scheme");
            System.clearProperty("rtc.master");
        }
    }
}
