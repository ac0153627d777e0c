/*
 * Converts a media source into an HLS playlist with FFmpeg so a player can open it while
 * conversion is still running. run() makes a fresh temp directory under the configured recording
 * storage path. A stored source goes to FFmpeg directly; otherwise a pipe file is created, FFmpeg
 * reads it, and an HTTP download appends to it. The shared FifoPipe carries the paths and two
 * flags. started, set after more than 30 seconds of output, resolves the call with the playlist
 * path; ready stops the download and cancels FFmpeg. The call resolves false if setup throws or
 * FFmpeg ends before either flag is set.
 */
package recording;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.Statistics;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.recordingmanager.RecordingManagerPlugin;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.ByteArrayUtils;
import logging.Logger;

import app.recording.FifoPipe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompatibleVideoThread implements Runnable {

    private Context context;

    private PluginCall call;

    private RecordingManagerPlugin plugin;

    private OkHttpClient client;

    /**
     * Passed in by the caller; holds the source path, temp paths, output stream and the
     * started/ready flags that the callbacks here read and set.
     */
    private FifoPipe state;

    private FFmpegSession session;

    /**
     * Bytes already written to the pipe and the start of the Range header, so a retried request
     * resumes where the previous one stopped.
     */
    private long downloadedBytes;

    /**
     * Upper Range bound: -1 for stored sources, 0 when probing failed, otherwise the probed
     * Content-Length (OkHttp gives -1 when it is unknown).
     */
    private long maxBytes;

    public CompatibleVideoThread(
            RecordingManagerPlugin plugin,
            PluginCall call,
            FifoPipe state
    ) {
        this.context = plugin.getContext();
        this.client = new OkHttpClient();
        this.state = state;
        this.downloadedBytes = 0;
        this.plugin = plugin;
        this.call = call;
        // Stored sources are read straight from disk and never downloaded, so only remote sources
        // are probed, with a blocking request inside the constructor.
        this.maxBytes = !state.isStorage() ? fetchMaxBytes() : -1;
    }

    /**
     * Sends a plain GET, reads only the declared Content-Length, and closes the body without
     * consuming it.
     */
    private long fetchMaxBytes() {
        while (true) {
            try {
                Request request = new Request.Builder()
                        .url(this.state.getPath()).build();

                Response response = client.newCall(request).execute();

                // The size bounds the ranged requests of startDownload.
                long length = response.body().contentLength();

                response.body().close();
                response.close();

                return length;
            } catch (Exception e) {
                // An unreachable source has no size: startCompatibleVideo answers false.
                return 0;
            }
        }
    }

    /**
     * Takes the number after the first dash: "bytes=0-1048575" gives 1048575, while "bytes=100-"
     * gives 0 because split drops the empty trailing part; null or a non-numeric end also give 0.
     */
    private static long parseMaxBytes(String acceptRanges) {
        if (acceptRanges == null) {
            return 0;
        }

        String[] parts = acceptRanges.split("-");

        if (parts.length < 2) {
            return 0;
        }

        try {
            return Long.parseLong(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Creates the directory with any missing parents and returns its absolute path, or null when
     * it neither exists nor could be created.
     */
    private String ensureDirectory(String directory) {
        File dir = new File(directory);

        if (!dir.exists() && !dir.mkdirs()) {
            dir = null;
        }

        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * Runs when FFmpeg finishes, fails or is cancelled. A set started flag means the call was
     * already resolved, and a set ready flag means a stop was requested, so only an early exit
     * takes the failure branch.
     */
    private void onSessionEnd(FFmpegSession session) {

        Logger.debug(
                "CompatibleVideoThread",
                String.format(
                        "FFmpeg process exited with state %s and rc %s.%s",
                        session.getState(),
                        session.getReturnCode(),
                        session.getFailStackTrace()
                )
        );

        if (!this.state.isStarted() && !this.state.isReady()) {

            JSObject output = new JSObject();

            output.put("value", false);

            this.call.resolve(output);

            this.plugin.onFFMPEGError();

            this.state.delete();
        }
    }

    /**
     * Called for each FFmpeg log line. Cancellation takes effect on the first line logged after
     * ready is set, and delete() is called on the state at that point.
     */
    private void onFfmpegLog(Log log) {
        if (this.state.isReady()) {
            this.session.cancel();
            Logger.debug("CompatibleVideoThread", "FFMPEG canceled");
            this.state.delete();
            return;
        }

        Logger.debug("CompatibleVideoThread", log.getMessage());

        if (this.state.isStarted()) {
            return;
        }

        // Captures the text between "time=" and " bitrate=": "time=00:00:31.52 bitrate=" yields
        // "00:00:31.52", which parses to 0*3600+0*60+31 = 31 seconds, above 30, so the caller
        // receives the playlist path.
        final Pattern pattern = Pattern.compile("(?<=time=)(.*)(?= bitrate=)", Pattern.MULTILINE);
        final Matcher matcher = pattern.matcher(log.getMessage());

        if (matcher.find()) {
            String value = matcher.group(0);

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:m:s.S");

                Date durr = sdf.parse(value);

                int totalSecs = durr.getHours() * 3600 + durr.getMinutes() * 60 + durr.getSeconds();

                if (totalSecs > 30) {
                    this.state.setStarted(true);
                    JSObject output = new JSObject();
                    output.put("value", this.state.getSource());
                    this.call.resolve(output);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void onFfmpegStatistics(Statistics statistics) {
    }

    /**
     * Streams the source asynchronously with a Range from downloadedBytes to maxBytes, e.g.
     * "bytes=0-5000000", or open-ended "bytes=0-" when maxBytes is 0 or -1. Each read of up to
     * 8192 bytes is counted and appended to the pipe.
     */
    public void startDownload() {
        Request request = new Request.Builder()
                .url(this.state.getPath())
                .header("Range", "bytes=" + this.downloadedBytes + "-" + (this.maxBytes > 0 ? this.maxBytes : ""))
                .build();

        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("CompatibleVideoThread", e.getMessage());
                Logger.error("CompatibleVideoThread", ByteArrayUtils.getStackTrace(e));
            }

            @Override
            public void onResponse(
                    Call call,
                    Response response
            ) throws IOException {
                // A non-success status closes the response and ends the download without another
                // request.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }

                BufferedInputStream stream = new BufferedInputStream(response.body().byteStream());

                try {
                    byte[] data = new byte[8192];
                    int length;

                    while ((length = stream.read(data)) != -1) {
                        if (state.isReady()) {
                            Logger.debug("CompatibleVideoThread", "Download stream canceled");
                            stream.close();
                            response.body().close();
                            response.close();
                            return;
                        }

                        downloadedBytes += length;
                        state.getOutput().write(data, 0, length);
                    }

                } catch (IOException e) {
                    Logger.error("CompatibleVideoThread", e.getMessage());
                    Logger.error("CompatibleVideoThread", ByteArrayUtils.getStackTrace(e));
                    Logger.error(
                            "CompatibleVideoThread",
                            "Stream end prematurely - Will retry at bytes "
                                    + downloadedBytes
                                    + " on " + maxBytes
                    );

                    stream.close();

                    response.body().close();

                    response.close();

                    // Enqueues a fresh request whose Range starts at downloadedBytes, so the pipe
                    // continues from the first byte not yet received.
                    startDownload();

                    return;
                }

                stream.close();

                response.body().close();

                response.close();
            }
        });
    }

    /**
     * Does not start when ready is already set. Otherwise FFmpeg copies video and audio, converts
     * subtitles to WebVTT, and writes an HLS playlist that keeps every segment, numbered from 0.
     * -follow 1 keeps reading the input as it grows, and -rw_timeout is 120 seconds in
     * microseconds.
     */
    public void startFfmpeg() {
        if (this.state.isReady()) {
            Logger.debug("CompatibleVideoThread", "Play compatible is already canceled");
            this.state.delete();
            return;
        }

        this.session = FFmpegKit.executeAsync(
                "-y -rw_timeout 120000000 -follow 1 -fflags +genpts -i "
                        + "\"" + this.state.getFile().getAbsolutePath() + "\" "
                        + "-c:v copy -c:a copy -c:s webvtt "
                        + "-start_number 0 -hls_list_size 0 -f hls "
                        + "\"" + this.state.getSource() + "\"",
                session -> {
                    onSessionEnd(session);
                },
                log -> {
                    onFfmpegLog(log);
                },
                statistics -> {
                    onFfmpegStatistics(statistics);
                }
        );
    }

    public long getMaxBytes() {
        return this.maxBytes;
    }

    @Override
    public void run() {
        try {
            // The base directory comes from the RECORDING_STORAGE_PATH setting; a random UUID
            // keeps each conversion's temp folder apart.
            String storagePath = TVDatabase.getDatabase(context).getWatchHistoryDao().getSetting(
                    "RECORDING_STORAGE_PATH"
            ).getValue();

            this.state.setDirectory(
                    ensureDirectory(
                            storagePath
                                    + "/tmp/" + UUID.randomUUID().toString()
                    )
            );

            // name holds the chunks directory; main.m3u8 inside it is both FFmpeg's output and the
            // value the call is resolved with.
            this.state.setName(ensureDirectory(this.state.getDirectory() + "/chunks"));

            this.state.setSource(this.state.getName() + "/main.m3u8");

            Logger.debug("CompatibleVideoThread", "Processing folder: " + this.state.getDirectory());

            Logger.debug("CompatibleVideoThread", "Max Bytes: " + this.maxBytes);

            // A stored file already exists in full, so FFmpeg reads it directly and no download
            // runs.
            if (this.state.isStorage()) {
                this.state.setFile(new File(this.state.getPath()));
                startFfmpeg();
            } else if (this.state.create()) {
                this.state.setFile(new File(this.state.getFifoPath()));
                startFfmpeg();
                // Opened in append mode before startDownload, whose callback writes every chunk
                // through getOutput().
                this.state.setOutput(new FileOutputStream(this.state.getFile(), true));
                startDownload();
            }

        } catch (Exception e) {
            // Any setup failure, including the settings lookup, resolves the call with false.
            e.printStackTrace();

            JSObject output = new JSObject();
            output.put("value", false);
            this.call.resolve(output);
        }
    }
}
