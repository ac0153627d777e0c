/*
 * Drives NorsaFenPlayerExoPlayerPlugin through BridgeHarness by method name, the way the web side
 * calls it. Before each test, setUp stores the storage root in the database, starts the harness
 * and calls init. tearDown then destroys the player, removes that root and resets the database
 * singleton. Media made by ffmpeg is served by MediaFixtures, and some paths answer through routes
 * rules that change per request. The last tests run TimeshiftStreamDownloader and HlsCachePlaylist
 * directly rather than through the plugin.
 */
package com.norsafen.player.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import app.data.model.KeyValue;
import app.data.model.Playlist;
import app.player.MediaFixtures;
import app.timeshift.BaseTimeshiftStream;
import app.timeshift.TimeshiftStreamDownloader;
import com.tv.player.BridgeHarness;
import com.tv.player.R;
import com.tv.player.ShadowServiceWorkerController;
import com.zalvilin.databasemanager.TVDatabase;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;
import okhttp3.mockwebserver.MockResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import playback.StreamType;

/**
 * NorsaFenPlayerExoPlayer as the web UI calls it: a live HLS channel with timeshift and an Xtream
 * catch-up programme, made by ffmpeg and served on 127.0.0.1, then the clean calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class NorsaFenPlayerExoPlayerPluginTest {
    /**
     * This is the plugin name every h.resolve call is addressed to.
     */
    private static final String ID = "NorsaFenPlayerExoPlayer";
    private MediaFixtures media;
    private BridgeHarness h;
    private File root;

    @Before
    public void setUp() throws Exception {
        media = new MediaFixtures();
        // the storage root (recordings, timeshift, catch-up) is the configured folder
        root = java.nio.file.Files.createTempDirectory("storage").toFile();
        // Database work goes through off, which runs it on a worker thread instead of the test's
        // own thread.
        off(() -> {
            db().getWatchHistoryDao().insert(new KeyValue("RECORDING_STORAGE_PATH", root.getAbsolutePath()));
            return null;
        });
        // The plugin under test is started together with ExoPlayerProgressivePlugin.
        h = BridgeHarness.start(NorsaFenPlayerExoPlayerPlugin.class, com.zalvilin.exoplayerprogressive.ExoPlayerProgressivePlugin.class);
        JSONObject texts = new JSONObject().put("Backward", "Back").put("Pause", "Pause").put("Resume", "Resume")
                .put("Forward", "Forward").put("GoToLive", "Live").put("WatchFromStart", "From start");
        // init runs before any test call and supplies the translated button texts and the
        // language.
        value("init", new JSONObject().put("translatedTexts", texts).put("languageCode", "en"));
    }

    @After
    public void tearDown() throws Exception {
        // destroy goes through the plugin while the harness is still running, before h.stop.
        value("destroy", null);
        h.stop();
        media.close();
        new ProcessBuilder("rm", "-rf", root.getAbsolutePath()).start().waitFor();
        // The static instance is closed and reset, so the next test's db() opens a fresh database
        // on its own application.
        Field f = TVDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        TVDatabase db = (TVDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
    }

    private static <T> T off(Callable<T> step) throws Exception {
        // Each call makes a new single-thread executor and blocks until the step finishes. A
        // failure in the step comes back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(step).get();
    }

    private static TVDatabase db() {
        return TVDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    private int playlist(String type, String method) throws Exception {
        String url = media.url("").replaceAll("/$", "");
        return off(() -> (int) db().getSeriesHistoryDao().insert(new Playlist("P", type, url, "u", "p", null, 1, 0, 0, 0, 0, 0,
                method, "SMALL", null, null, null, null)));
    }

    private Object value(String method, JSONObject opts) throws Exception {
        // The harness answers with an object whose "value" field is the call's result.
        return h.resolve(ID, method, opts).get("value");
    }

    private long number(String method) throws Exception {
        return ((Number) value(method, null)).longValue();
    }

    /**
     * The loop polls for up to 30 s. Between checks it makes an isPlaying call through the harness
     * rather than sleeping.
     */
    private void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            value("isPlaying", null);
        }
    }

    /**
     * This is null until the plugin has put a player into its view.
     */
    private Player player() {
        return ((PlayerView) h.activity().findViewById(R.id.player_view)).getPlayer();
    }

    private int visibility(int id) {
        return h.activity().findViewById(id).getVisibility();
    }

    /**
     * The end time is the start plus 30 minutes, to match duration 30. startPosition is in
     * milliseconds, and the tests assert getCurrentTime is at least 2000 once playing.
     */
    private JSONObject playOptions(int playlistId, String channelId, String cmd, boolean live, long start) throws Exception {
        return new JSONObject().put("playlistId", playlistId).put("channelId", channelId).put("cmd", cmd)
                .put("isLive", live).put("wasLive", live).put("imageUrl", "").put("channelName", "Channel 12")
                .put("programmeName", "News").put("hasCatchup", true).put("duration", 30).put("startPosition", 2000)
                .put("startTime", start).put("endTime", start + 1800000);
    }

    /** 2 s HLS segments of a 25 fps picture with sound, and a live playlist that slides over them in real time. */
    private String liveChannel() throws Exception {
        // The 120 s source is cut into 2 s segments seg000 to seg059. A GOP of 25 frames at 25 fps
        // gives a keyframe every second. -hls_list_size 0 keeps every segment in all.m3u8.
        media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x90:rate=25", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                "-t", "120", "-c:v", "mpeg2video", "-g", "25", "-c:a", "mp2", "-f", "hls", "-hls_time", "2", "-hls_list_size", "0",
                "-hls_segment_filename", "seg%03d.ts", "all.m3u8");
        List<String> lines = java.nio.file.Files.readAllLines(new File(media.dir, "all.m3u8").toPath());
        List<String[]> segments = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            // Each #EXTINF line is paired with the segment name on the line after it.
            if (lines.get(i).startsWith("#EXTINF")) segments.add(new String[] {lines.get(i), lines.get(i + 1)});
        }
        long started = System.currentTimeMillis();
        media.routes.put("/live/index.m3u8", () -> {
            // 40 segments (80 s) are on the server at first; one more every 2 s
            int last = Math.min(segments.size(), 40 + (int) ((System.currentTimeMillis() - started) / 2000));
            int first = last - 40;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            // The playlist lives under /live/, so the "../" prefix makes each segment resolve to
            // the server root where its file is.
            for (int i = first; i < last; i++) b.append(segments.get(i)[0]).append('\n').append("../").append(segments.get(i)[1]).append('\n');
            return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(b.toString());
        });
        return media.url("live/index.m3u8");
    }

    @Test
    public void playsLiveChannelBehindLiveWithTimeshiftAndControls() throws Exception {
        off(() -> {
            // Timeshift is switched on with a 3600 s window before play is called.
            db().getWatchHistoryDao().insert(new KeyValue("TIMESHIFT", "1"));
            db().getWatchHistoryDao().insert(new KeyValue("TIMESHIFT_DURATION", "3600"));
            return null;
        });
        String url = liveChannel();
        int id = playlist("M3U", "MODERN");
        value("show", null);
        assertEquals(View.VISIBLE, visibility(R.id.overlay));

        // resolved once the timeshift playlist is written; the player plays it from disk
        assertEquals(true, value("play", playOptions(id, "12", url, true, 0)));
        // Each play creates a single session folder under the root's Timeshift folder.
        File[] sessions = new File(root, "Timeshift").listFiles();
        assertEquals(1, sessions.length);
        File playlistFile = new File(sessions[0], "main.m3u8");
        assertTrue(playlistFile.isFile());
        waitFor(() -> player() != null && player().getCurrentMediaItem() != null);
        assertEquals("file://" + playlistFile.getAbsolutePath(), player().getCurrentMediaItem().localConfiguration.uri.toString());
        waitFor(() -> player().isPlaying());
        assertEquals(true, value("isPlaying", null));
        assertEquals(View.GONE, visibility(R.id.loader_view));
        assertEquals("Channel 12", ((TextView) h.activity().findViewById(R.id.title)).getText().toString());
        // segments cached on disk, and the frame rate probed from the stream
        assertTrue(new File(sessions[0], "cache").list().length > 0);
        // The window's preferred refresh rate follows the stream's 25 fps.
        assertEquals(25f, h.activity().getWindow().getAttributes().preferredRefreshRate, 0.01f);

        // pause keeps the delay behind live
        long behind = number("getDuration") - number("getCurrentTime");
        value("pause", null);
        assertEquals(false, value("isPlaying", null));
        Thread.sleep(5000);
        value("resume", null);
        waitFor(() -> player().isPlaying());
        assertTrue(number("getDuration") - number("getCurrentTime") >= behind + 3000); // 5 s paused: the window grew by 4-6 s

        // the timeshift window starts where playback started: 0 goes to live (60 s before the
        // window's end), a forward skip past it is clamped there, a backward skip below 0 is dropped
        waitFor(() -> player().getDuration() > 70000); // the server's 80 s are in the window
        value("forwardSkip", new JSONObject().put("duration", 0));
        assertEquals(number("getDuration") - 60000, number("getCurrentTime"), 2500); // the window may grow by a segment meanwhile
        long position = number("getCurrentTime");
        // Being more than 7 s into the window lets the next 7 s backward skip stay above 0.
        assertTrue(position > 7000);
        value("backwardSkip", new JSONObject().put("duration", 7000));
        assertEquals(position - 7000, number("getCurrentTime"), 500);
        position = number("getCurrentTime");
        // A jump of 100,000 s backward would land below 0, so it is dropped and the position stays
        // put.
        value("backwardSkip", new JSONObject().put("duration", 100_000_000));
        assertEquals(position, number("getCurrentTime"), 500);
        value("forwardSkip", new JSONObject().put("duration", 100_000_000));
        assertEquals(number("getDuration") - 60000, number("getCurrentTime"), 2500); // the window may grow by a segment meanwhile

        // controller and buttons, once playback has picked up again after the skips
        waitFor(() -> player().isPlaying());
        value("showController", null);
        // The assertion waits until the controller is fully visible before checking anything.
        waitFor(() -> ((PlayerView) h.activity().findViewById(R.id.player_view)).isControllerFullyVisible());
        assertEquals(true, value("isControllerVisible", null));
        assertEquals(View.VISIBLE, visibility(R.id.pause_label));
        assertEquals(View.GONE, visibility(R.id.go_to_live_label));
        // The go-to-live button takes the play-pause button's place: the pause label hides and the
        // live label shows.
        value("changeButton", new JSONObject().put("oldButton", "play-pause").put("newButton", "go-to-live"));
        assertEquals(View.GONE, visibility(R.id.pause_label));
        assertEquals(View.VISIBLE, visibility(R.id.go_to_live_label));
        value("hideController", null);
        assertEquals(false, value("isControllerVisible", null));

        // mini player, channel numbers, programme info
        ViewGroup mini = h.activity().findViewById(R.id.mini_player);
        value("setFullscreen", new JSONObject().put("value", true));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mini.getLayoutParams().width);
        assertEquals(0f, mini.getX(), 0.01f);
        value("setFullscreen", new JSONObject().put("value", false));
        // In windowed mode the mini player is 280 dp wide, converted to pixels through the display
        // density; setPosition below uses dp the same way.
        assertEquals(280 * h.activity().getResources().getDisplayMetrics().density, mini.getLayoutParams().width, 1f);
        value("setPosition", new JSONObject().put("x", 100).put("y", 50));
        assertEquals(100 * h.activity().getResources().getDisplayMetrics().density, mini.getX(), 1f);
        value("setChannelNumbers", new JSONObject().put("numbers", "12"));
        assertEquals("12", ((TextView) h.activity().findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.message_container));
        // Passing null hides the message container (INVISIBLE) rather than removing it from layout
        // (GONE).
        value("setChannelNumbers", null);
        assertEquals(View.INVISIBLE, visibility(R.id.message_container));
        value("setProgrammeInfo", new JSONObject().put("channelName", "Channel 12").put("programmeName", "Weather")
                .put("imageUrl", "").put("startTime", System.currentTimeMillis()).put("endTime", System.currentTimeMillis() + 1800000));

        value("hide", null);
        assertEquals(View.INVISIBLE, visibility(R.id.overlay));
        // destroy stops the player and the loader
        Player p = player();
        value("destroy", null);
        assertFalse(p.isPlaying());
        assertEquals(0L, number("getCurrentTime"));
    }

    @Test
    public void playsXtreamCatchupProgrammeFromItsStart() throws Exception {
        // The programme is a single 20 s MPEG-TS file, served whole under the provider's timeshift
        // path.
        media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x90:rate=25", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                "-t", "20", "-c:v", "mpeg2video", "-c:a", "mp2", "-f", "mpegts", "programme.ts");
        int id = playlist("XTREAM", "CLASSIC");
        long start = System.currentTimeMillis() - 3600_000;
        // The path's time is the programme start in the local zone, in the yyyy-MM-dd:HH-mm form.
        String when = LocalDateTime.ofInstant(Instant.ofEpochMilli(start), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
        // 30 minutes asked: the provider's URL carries 31
        String path = "/timeshift/u/p/31/" + when + "/42.ts";
        byte[] ts = java.nio.file.Files.readAllBytes(new File(media.dir, "programme.ts").toPath());
        media.routes.put(path, () -> new MockResponse().setHeader("Content-Type", "video/mp2t").setBody(new okio.Buffer().write(ts)));

        // isLive false makes this a catch-up play. The "cmd" value is not part of the served path,
        // which is built from the playlist's credentials, the channel 42 and the start.
        assertEquals(true, value("play", playOptions(id, "42", "cmd", false, start)));
        waitFor(() -> player() != null && player().getCurrentMediaItem() != null);
        // This Xtream CLASSIC catch-up plays the provider URL itself rather than a cached file.
        assertEquals(media.url(path.substring(1)), player().getCurrentMediaItem().localConfiguration.uri.toString());
        waitFor(() -> player().isPlaying());
        // the first READY seeks to startPosition
        assertTrue(number("getCurrentTime") >= 2000);
        // The watch-from-start button is shown for catch-up.
        assertEquals(View.VISIBLE, visibility(R.id.watch_from_start));
    }

    @Test
    public void playsXtreamModernCatchupWholeProgrammeFromTheAskedPosition() throws Exception {
        // a 1-minute programme: the app takes 2 minutes (the window) and asks the provider for 3; the
        // provider lists 30 s segments under an absolute path, the last of which the app never takes
        media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x90:rate=25", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                "-t", "150", "-c:v", "mpeg2video", "-g", "25", "-c:a", "mp2", "-f", "hls", "-hls_time", "30", "-hls_list_size", "0",
                "-hls_segment_filename", "seg%d.ts", "all.m3u8");
        int id = playlist("XTREAM", "MODERN");
        long start = System.currentTimeMillis() - 3600_000;
        String when = LocalDateTime.ofInstant(Instant.ofEpochMilli(start), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
        // Prefixing "/" to the segment names turns them into absolute paths on the server.
        String listing = new String(java.nio.file.Files.readAllBytes(new File(media.dir, "all.m3u8").toPath())).replace("seg", "/seg");
        media.routes.put("/timeshift/u/p/3/" + when + "/42.m3u8", () -> new MockResponse().setBody(listing));

        assertEquals(true, value("play", playOptions(id, "42", "cmd", false, start).put("duration", 1)));
        // The catch-up task's folder sits under the root's Catchup folder, one per play.
        File[] tasks = new File(root, "Catchup").listFiles();
        assertEquals(1, tasks.length);
        waitFor(() -> player() != null && player().isPlaying());
        assertTrue(number("getCurrentTime") >= 2000);
        // A duration of 120000 ms is the 2-minute window.
        waitFor(() -> player().getDuration() == 120000);
        List<String> cached = java.nio.file.Files.readAllLines(new File(tasks[0], "main.m3u8").toPath());
        assertEquals("#EXT-X-ENDLIST", cached.get(cached.size() - 1));
        // 120 s of 30 s segments gives 4 entries, so the fifth segment is left out.
        assertEquals(4, cached.stream().filter(l -> l.startsWith("#EXTINF")).count());

        value("destroy", null);
        // cleanCatchup is called after destroy, so no running task is still writing into the
        // folder.
        assertEquals(true, value("cleanCatchup", null));
        assertEquals(0, new File(root, "Catchup").list().length);
    }

    @Test
    public void eboxChannelPlayAnswersLiveAndCatchup() throws Exception {
        media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x90:rate=25", "-t", "5", "-c:v", "mpeg2video", "-f", "mpegts", "ebox.ts");
        int id = playlist("EBOX", "MODERN");
        assertEquals(true, value("play", playOptions(id, "7", media.url("ebox.ts"), true, 0)));
        long start = System.currentTimeMillis() - 3600_000;
        // Only the answers to play are checked: live first, then catch-up an hour back.
        assertEquals(true, value("play", playOptions(id, "7", media.url("ebox.ts"), false, start)));
    }

    @Test
    public void cleanCallsEmptyTheirFolders() throws Exception {
        File catchup = new File(root, "Catchup/old");
        File tmp = new File(root, "tmp/old");
        File timeshift = new File(root, "Timeshift/old");
        // The FIFO file gets a random name in the activity's files folder.
        File fifo = new File(h.activity().getFilesDir(), UUID.randomUUID() + ".fifo");
        for (File f : new File[] {catchup, tmp, timeshift}) assertTrue(f.mkdirs());
        assertTrue(fifo.createNewFile());

        assertEquals(true, value("cleanCatchup", null));
        assertFalse(catchup.exists());
        // cleanCatchup removes the folder's contents but keeps the Catchup folder itself.
        assertTrue(catchup.getParentFile().isDirectory());
        assertEquals(true, value("cleanTmp", null));
        assertFalse(tmp.exists());
        // cleanFIFO answers with the path of the files folder it emptied.
        assertEquals(h.activity().getFilesDir().getAbsolutePath(), value("cleanFIFO", null));
        assertFalse(fifo.exists());
        // cleanTimeshift empties Timeshift alone: the user's recordings and downloads stay
        File recording = new File(root, "Recordings/show.ts");
        File download = new File(root, "Downloads/film.mp4");
        for (File f : new File[] {recording, download}) assertTrue(f.getParentFile().mkdirs() && f.createNewFile());
        assertEquals(true, value("cleanTimeshift", null));
        assertFalse(timeshift.exists());
        assertTrue(timeshift.getParentFile().isDirectory());
        assertTrue(recording.isFile() && download.isFile());
    }

    @Test
    public void xtreamModernCatchupOutlastsAFirstPlaylistWithNoSegments() throws Exception {
        media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x90:rate=25", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=8000",
                "-t", "150", "-c:v", "mpeg2video", "-g", "25", "-c:a", "mp2", "-f", "hls", "-hls_time", "30", "-hls_list_size", "0",
                "-hls_segment_filename", "seg%d.ts", "all.m3u8");
        int id = playlist("XTREAM", "MODERN");
        long start = System.currentTimeMillis() - 3600_000;
        String when = LocalDateTime.ofInstant(Instant.ofEpochMilli(start), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
        String listing = new String(java.nio.file.Files.readAllBytes(new File(media.dir, "all.m3u8").toPath())).replace("seg", "/seg");
        // the provider's first answer lists no segment yet
        AtomicBoolean first = new AtomicBoolean(true);
        // getAndSet makes only the first request get the empty listing; every later request gets
        // the full one.
        media.routes.put("/timeshift/u/p/3/" + when + "/42.m3u8", () -> new MockResponse()
                .setBody(first.getAndSet(false) ? "#EXTM3U\n#EXT-X-TARGETDURATION:30\n" : listing));

        assertEquals(true, value("play", playOptions(id, "42", "cmd", false, start).put("duration", 1)));
        // Passing means the task kept asking until segments appeared and filled the 2-minute
        // window.
        waitFor(() -> player() != null && player().getDuration() == 120000);
    }

    @Test
    public void m3uChannelWhoseMasterPlaylistHasNoVariantAnswersPlayWithNothingToPlay() throws Exception {
        media.routes.put("/master.m3u8", () -> new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody("#EXTM3U\n#EXT-X-VERSION:3\n"));
        int id = playlist("M3U", "MODERN");
        assertEquals(true, value("play", playOptions(id, "12", media.url("master.m3u8"), true, 0)));
        // play still answers true, but no media item is set.
        assertNull(player().getCurrentMediaItem());
    }

    /** A timeshift stream of url whose FIFO is in the app's files folder; stop() cancels it. */
    private BaseTimeshiftStream stream(String url) {
        // The null argument is the playlist and 60 is the last constructor value. The FIFO goes in
        // the app's files folder, as this helper's doc says.
        return new BaseTimeshiftStream(h.activity(), root.getPath(), h.activity().getFilesDir().getPath(), null, "1", 60) {
            @Override public void startStream() {}
            @Override public boolean isReady() { return false; }
            // stop only sets cancelRequested, which is the flag the downloader tests rely on.
            @Override public void stop() { cancelRequested = true; }
            @Override public void buildStreamUrl() { streamUrl = url; }
        };
    }

    @Test
    public void timeshiftDownloaderJoinsAReconnectionWhereThePreviousConnectionEnded() throws Exception {
        // Seed 7 makes the 60000 bytes the same on every run.
        byte[] data = new byte[60000];
        new java.util.Random(7).nextBytes(data);
        BaseTimeshiftStream stream = stream(media.url("channel.ts"));
        // the first connection ends after 30000 bytes, the second starts 9000 bytes before that
        AtomicInteger connections = new AtomicInteger();
        media.routes.put("/channel.ts", () -> {
            int n = connections.incrementAndGet();
            // A third connection cancels the stream.
            if (n > 2) stream.stop();
            // The first connection sends bytes 0 to 29999 and the second sends 21000 to 59999, so
            // bytes 21000 to 29999 (9000 of them) arrive twice. Reading back exactly data shows
            // each was written once.
            byte[] part = java.util.Arrays.copyOfRange(data, n == 1 ? 0 : 21000, n == 1 ? 30000 : 60000);
            return new MockResponse().setBody(new okio.Buffer().write(part));
        });
        // The FIFO must exist before the downloader opens it.
        assertEquals(0, new ProcessBuilder("mkfifo", stream.getFifoPath()).start().waitFor());
        // On Linux, opening a FIFO read-write does not block waiting for the other end.
        try (java.io.RandomAccessFile fifo = new java.io.RandomAccessFile(stream.getFifoPath(), "rw")) {
            new Thread(new TimeshiftStreamDownloader(stream)).start();
            byte[] read = new byte[data.length];
            Executors.newSingleThreadExecutor().submit(() -> {
                fifo.readFully(read);
                // The read is given 20 s; if it takes longer, get throws and the test fails.
                return null;
            }).get(20, TimeUnit.SECONDS);
            assertArrayEquals(data, read);
        }
    }

    @Test
    public void timeshiftDownloaderStopsReconnectingOnceCancelled() throws Exception {
        // a server that drops every connection at once
        java.net.ServerSocket server = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        AtomicInteger connections = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    server.accept().close();
                    connections.incrementAndGet();
                }
            } catch (java.io.IOException closed) {
            }
        }).start();
        BaseTimeshiftStream stream = stream("http://127.0.0.1:" + server.getLocalPort() + "/channel.ts");
        new Thread(new TimeshiftStreamDownloader(stream)).start();
        waitFor(() -> connections.get() > 0);
        stream.stop();
        // The first 2 s let any attempt already under way finish. The count must then stay
        // unchanged for the next 2 s.
        Thread.sleep(2000);
        int stopped = connections.get();
        Thread.sleep(2000);
        server.close();
        assertEquals(stopped, connections.get());
    }

    @Test
    public void hlsCacheWindowDropsAFailedSegmentWholeAndOutlivesItsFolder() throws Exception {
        for (String name : new String[] {"a.ts", "c.ts", "d.ts"}) media.write(name, name);
        File dir = new File(root, "window");
        // The window holds 6 s, which is three of the 2 s segments added below.
        HlsCachePlaylist window = new HlsCachePlaylist(h.activity(), StreamType.LIVE, dir.getPath(), 6,
                new androidx.media3.datasource.DefaultDataSource.Factory(h.activity()));
        // a keyed segment's key file is written and closed
        new HlsSegment(media.url("a.ts"), 2, false, dir.getPath(), "00112233445566778899aabbccddeeff", "00");
        File key = dir.listFiles((d, name) -> name.endsWith(".key"))[0];
        assertEquals(16, key.length());
        // Every descriptor link in /proc/self/fd is checked, and none may point at the key file.
        // Descriptors that close during the scan raise NoSuchFileException and are skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(key.getCanonicalPath(), java.nio.file.Files.readSymbolicLink(fd.toPath()).toString());
            } catch (java.nio.file.NoSuchFileException gone) {
            }
        }

        // b.ts is not on the server: its download fails and it leaves the 6 s window, which then
        // holds the next three 2 s segments
        window.addSegment(new HlsSegment(media.url("b.ts"), 2, false, dir.getPath(), null, null));
        // The loop waits until b.ts has left the window's text form.
        waitFor(() -> !window.toString().contains("b.ts"));
        for (String name : new String[] {"a.ts", "c.ts", "d.ts"}) window.addSegment(new HlsSegment(media.url(name), 2, false, dir.getPath(), null, null));
        List<String> lines = java.nio.file.Files.readAllLines(new File(dir, "main.m3u8").toPath());
        assertEquals(3, lines.stream().filter(l -> l.startsWith("#EXTINF")).count());
        assertTrue(lines.contains("#EXT-X-MEDIA-SEQUENCE:1"));

        // once a, c and d are cached the folder is taken away (cleanTimeshift): a segment added
        // without caching, as catch-up adds them, goes on without its playlist
        waitFor(() -> window.getProxy().getCache().getCacheSpace() == 12);
        assertEquals(0, new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor());
        window.addSegmentAndUpdate(new HlsSegment(media.url("a.ts"), 2, false, dir.getPath(), null, null), false, true);
        // After the folder was removed, the playlist file is not written again.
        assertFalse(new File(dir, "main.m3u8").exists());
    }
}
