package xtream.catchup;

import android.content.Context;

import app.data.model.Playlist;

import util.ByteArrayUtils;

import java.io.File;
import java.util.UUID;

/**
 * A catch-up programme the player plays from a provider's timeshift stream: its playlist account,
 * stream, start (epoch ms) and length (s), the URL it builds, the server it pins while fetching,
 * and the folder its HLS cache is written to, one a task under the catch-up folder it is handed
 * (the storage root's Catchup, which cleanCatchup empties). Each provider's stream builds its URL
 * and fetcher.
 */
public abstract class ScheduledTask {
    protected Context context;
    protected Playlist playlist;
    protected String streamId;
    protected long startTime;
    protected int duration;
    protected String url;
    protected String resolvedUrl;
    protected boolean stopped;
    protected boolean finished;
    private boolean cancelRequested;
    private String serverUrl;
    private String serverAuthority;
    private String baseUrl;
    private final String outputDir;

    public ScheduledTask(Context context, String catchupDir, String filesDir, Playlist playlist, String streamId, long startTime, int duration) {
        this.context = context;
        this.playlist = playlist;
        this.streamId = streamId;
        this.startTime = startTime;
        this.duration = duration;
        this.outputDir = ByteArrayUtils.ensureDirectory(catchupDir + "/" + UUID.randomUUID());
    }

    /** Stops fetching and drops what was fetched. */
    public abstract void stop();

    public abstract boolean isFinished();

    public abstract void buildUrl();

    public abstract void createFetcher();

    public void start() {
        this.stopped = false;
        this.finished = false;
        createFetcher();
    }

    /** Ready to play once finished, or once a cache playlist has been written: fetching goes on behind it. */
    public boolean isReady() {
        return isFinished() || new File(outputDir, "main.m3u8").isFile();
    }

    public void release() {
        this.cancelRequested = true;
        stop();
    }

    public boolean getCancelRequested() {
        return cancelRequested;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public String getResolvedUrl() {
        return resolvedUrl;
    }

    /** The length of the programme in seconds: the whole of it is the window. */
    public int getWindowSize() {
        return duration;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerAuthority() {
        return serverAuthority;
    }

    public void setServerAuthority(String serverAuthority) {
        this.serverAuthority = serverAuthority;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
