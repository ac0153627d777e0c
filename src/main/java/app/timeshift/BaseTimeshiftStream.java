/*
 * Sets up a per-stream session on disk and drives an asynchronous FFmpeg job that turns bytes
 * written into a named FIFO into an HLS playlist with segments; subclasses supply starting,
 * stopping, readiness and the source URL. The constructor names every path after a random session
 * UUID. createFifo must succeed before startTranscoding, because FFmpeg reads the FIFO as its
 * input. The FFmpeg log callback sets ready once more than five seconds are transcoded, and it is
 * also the only place a cancelRequested flag set elsewhere is acted on. When FFmpeg exits, the
 * session output directory is removed.
 */
package app.timeshift;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.Statistics;

import okhttp3.OkHttpClient;

import util.ByteArrayUtils;

import app.data.model.Playlist;

import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseTimeshiftStream {
    protected String streamId;
    protected OkHttpClient httpClient;
    protected String sourceUrl;
    protected Playlist config;

    protected String streamUrl;
    protected String baseUrl;
    protected int windowSize;
    protected String fifoPath;
    protected String outputDir;
    protected String playlistPath;

    protected int hlsTime;
    protected int listSize;

    protected UUID sessionId;
    protected Context context;
    protected boolean ready;
    protected boolean ended;
    protected FFmpegSession session;
    protected boolean cancelRequested;

    public BaseTimeshiftStream(Context context, String outputDir, String fifoPath, Playlist config, String streamId, int windowSize) {
        this.context = context;
        this.sessionId = UUID.randomUUID();
        this.config = config;
        this.streamId = streamId;
        this.windowSize = windowSize;
        this.ended = false;
        this.cancelRequested = false;
        this.ready = false;
        this.httpClient = new OkHttpClient();

        // Each session gets its own subdirectory named by the UUID, so concurrent streams do not
        // share files; playlistPath and the exit cleanup are both built on the returned value.
        this.outputDir = ByteArrayUtils.ensureDirectory(outputDir + "/" + this.sessionId.toString());

        this.fifoPath = fifoPath + "/" + this.sessionId.toString() + ".fifo";
        this.playlistPath = this.outputDir + "/main.m3u8";
        this.hlsTime = 2;
        // Integer division gives the number of segments kept in the playlist, e.g. windowSize 60
        // with hlsTime 2 gives 30; a windowSize of 1 gives 0.
        this.listSize = this.windowSize / this.hlsTime;
    }

    public abstract void startStream();
    public abstract boolean isReady();
    public abstract void stop();
    public abstract void buildStreamUrl();

    /**
     * Logs the session state, return code and failure trace, then deletes the output directory
     * with a shell rm -r; any exception from that is swallowed, so a failed cleanup is silent.
     */
    private void onExit(FFmpegSession session) {
        Logger.debug("TimeshiftLiveStream", String.format("FFmpeg process exited with state %s and rc %s.%s",
                session.getState(),
                session.getReturnCode(),
                session.getFailStackTrace()));

        // Remove the HLS output directory once FFmpeg has exited
        try {
            Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", "rm -r " + this.outputDir});
        }
        catch(Exception ignored) {}
    }

    private void onLogMessage(Log log) {
        // Cancellation only takes effect here, so a stop request waits until FFmpeg emits its next
        // log line.
        if(this.cancelRequested) {
            this.session.cancel();
            this.ended = true;
            Logger.debug("TimeshiftLiveStream", "FFMPEG canceled");
        }
        else {
            // The stream counts as ready once more than five seconds have been transcoded
            String pattern = "(?<=time=)(.*)(?= bitrate=)";
            // The lookbehind and lookahead capture just the text between "time=" and " bitrate="
            // in FFmpeg progress lines.
            Pattern r = Pattern.compile(pattern, Pattern.MULTILINE);
            Matcher m = r.matcher(log.getMessage());
            if (m.find()) {
                String time = m.group(0);
                try {
                    Date date = new SimpleDateFormat("H:m:s.S").parse(time);
                    // For "00:00:06.40" this gives 0*3600 + 0*60 + 6 = 6, which exceeds 5 and sets
                    // ready; the fractional part is dropped, text that fails to parse is ignored,
                    // and ready is never set back to false.
                    long duration = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
                    if(duration > 5) {
                        this.ready = true;
                    }
                } catch (Exception ignored) {
                }
            }
            Logger.debug("TimeshiftLiveStream", log.getMessage());
        }
    }

    // Statistics are ignored
    private static void onStatistics(Statistics statistics) {
    }

    /**
     * Returns true if anything already exists at fifoPath, or if it exists after mkfifo runs;
     * waitFor makes sure mkfifo has finished before the final exists check, and an exception while
     * running it returns false.
     */
    protected boolean createFifo() {
        File f = new File(this.fifoPath);
        if (!f.exists()) {
            try {
                String[] command = {"sh", "-c", "mkfifo " + this.fifoPath};
                Runtime.getRuntime().exec(command).waitFor();
                Logger.debug("TimeshiftLiveStream", "Timeshift - FIFO is created");
            } catch (Exception e) {
                return false;
            }
        }
        return f.exists();
    }

    protected void startTranscoding() {
        String cListSize = this.listSize > 0 ? "-hls_list_size " + this.listSize : "-hls_list_size 0";
        String cFlags = "-hls_flags delete_segments";
        // -rw_timeout is in microseconds, so FFmpeg waits up to 120 seconds for FIFO data, and
        // -follow 1 keeps reading as more bytes arrive instead of stopping at the current end.
        String cOptions = "-y -rw_timeout 120000000 -follow 1";
        String cGenpts = "-fflags +genpts";
        String cInit = "-hls_init_time " + this.hlsTime;

        // Streams are copied without re-encoding and numbered from 0, and delete_segments removes
        // segments once they fall out of the list. executeAsync returns at once, and the session
        // is stored so onLogMessage can cancel it.
        this.session = FFmpegKit.executeAsync(cOptions + " " + cGenpts + " -i \"" + this.fifoPath + "\" -c copy -start_number 0 " + cListSize +
                        " " + cInit + " -hls_time " + this.hlsTime + " " + cFlags + " -f hls \"" + this.playlistPath + "\"",
                this::onExit, this::onLogMessage, BaseTimeshiftStream::onStatistics);
    }

    // Getters and setters
    public String getStreamId() {
        return this.streamId;
    }
    public Context getContext() {
        return this.context;
    }
    public int getWindowSize() {
        return this.windowSize;
    }
    public String getFifoPath() {
        return this.fifoPath;
    }
    public String getOutputDir() {
        return this.outputDir;
    }
    public String getPlaylistPath() {
        return this.playlistPath;
    }
    /**
     * sourceUrl, baseUrl and streamUrl stay null until set here or, for streamUrl, until a
     * subclass builds it.
     */
    public String getSourceUrl() {
        return this.sourceUrl;
    }
    public String getBaseUrl() {
        return this.baseUrl;
    }
    public String getStreamUrl() {
        return this.streamUrl;
    }
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
    public boolean getCancelRequested() {
        return this.cancelRequested;
    }
}
