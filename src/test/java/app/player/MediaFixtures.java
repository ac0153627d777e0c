package app.player;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Test media made with Debian's ffmpeg in a temp folder, served over HTTP on 127.0.0.1. */
public final class MediaFixtures {
    public final File dir;
    public final MockWebServer server = new MockWebServer();

    /**
     * The players' delayed work (the playback loop, buffering checks) goes on while the test waits for
     * answers: Robolectric's clock runs at real speed until close.
     */
    private final java.util.concurrent.atomic.AtomicBoolean clock = com.tv.player.BridgeHarness.runClock();

    public MediaFixtures() throws Exception {
        dir = Files.createTempDirectory("media").toFile();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Runs ffmpeg in dir with the given arguments; fails when it does. */
    public void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new AssertionError("ffmpeg failed: " + out);
        }
    }

    public void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    public String url(String name) {
        return server.url("/" + name).toString();
    }

    /** Paths answered by a test's own rule instead of a file. */
    public final java.util.Map<String, java.util.function.Supplier<MockResponse>> routes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Files of dir by path, with byte ranges; 404 for a missing file. */
    private MockResponse serve(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            if (routes.containsKey(path)) {
                return routes.get(path).get();
            }
            File f = new File(dir, path.substring(1));
            if (!f.isFile()) {
                return new MockResponse().setResponseCode(404);
            }
            byte[] all = Files.readAllBytes(f.toPath());
            String range = request.getHeader("Range");
            String type = f.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
            if (range == null || !range.startsWith("bytes=")) {
                return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(all));
            }
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0]);
            int end = se[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1]), all.length - 1);
            return new MockResponse().setResponseCode(206).setHeader("Content-Type", type)
                    .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + all.length)
                    .setBody(new Buffer().write(Arrays.copyOfRange(all, start, end + 1)));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    public void close() throws Exception {
        clock.set(false);
        server.shutdown();
    }
}
