/*
 * Picks one of two timeshift pipelines from the playlist's mode string. "MODERN" caches HLS
 * through an HlsCachePlaylist in the session directory and registers an XtreamRecorder as the
 * manager's active recording. "CLASSIC" creates the FIFO, runs a TimeshiftStreamDownloader on its
 * own thread and starts the base class's FFmpeg transcoding. For any other mode string,
 * startStream does nothing.
 */
package app.timeshift;

import android.content.Context;

import app.recording.XtreamRecordingManager;
import app.recording.XtreamRecorder;

import app.data.model.Playlist;

import playback.StreamType;

import media.hls.HlsCachePlaylist;

import androidx.media3.datasource.DefaultDataSource;

import java.util.UUID;

public class LiveTimeshiftStream extends BaseTimeshiftStream {
    private HlsCachePlaylist modernStream;
    private XtreamRecorder liveSession;

    public LiveTimeshiftStream(Context context, String outputDir, String fifoPath, Playlist config, String streamId, int windowSize) {
        super(context, outputDir, fifoPath, config, streamId, windowSize);

        // modernStream stays null outside MODERN mode, so getModernStream returns null there.
        if(config.getMode().equals("MODERN")) {
            this.modernStream = new HlsCachePlaylist(context, StreamType.LIVE, this.getOutputDir(), windowSize, new DefaultDataSource.Factory(this.context));
        }
    }
    @Override
    public boolean isReady() {
        // In MODERN mode readiness means the cache playlist is complete; other modes use the ready
        // flag set from FFmpeg's progress output.
        if(this.config.getMode().equals("MODERN")) {
            if (this.modernStream != null) {
                return modernStream != null && modernStream.isComplete();
            }
            return false;
        }

        return this.ready;
    }
    public HlsCachePlaylist getModernStream() {
        return this.modernStream;
    }
    public void stop() {
        Thread stopThread = new Thread(() -> {
            // Whichever recording is active in the manager is marked stopped and cleared, which
            // need not be the one this stream registered.
            XtreamRecorder recordingSession = XtreamRecordingManager.getInstance().getActiveRecording();
            if (recordingSession != null) {
                recordingSession.setStopped(true);
                XtreamRecordingManager.getInstance().setActiveRecording(null);
            }

            // Setting the flag does not stop FFmpeg directly; the base log callback cancels the
            // session when it next runs.
            cancelRequested = true;
            if(modernStream != null) {
                modernStream.clear();
            }
        });
        stopThread.start();
    }

    public void buildStreamUrl() {
        // CLASSIC requests the raw stream as .ts, e.g. server/live/user/pass/123.ts, while every
        // other mode requests the .m3u8 playlist.
        String extension = this.config.getMode().equals("CLASSIC") ? "ts" : "m3u8";
        this.streamUrl = this.config.getServerUrl() + "/live/"
                + this.config.getUsername() + "/"
                + this.config.getPassword() + "/"
                + this.streamId + "."
                + extension;
    }
    public void startStream() {
        if(this.config.getMode().equals("MODERN")) {
            this.liveSession = new XtreamRecorder(this.context,
                    UUID.randomUUID().toString(),
                    this.streamId,
                    "LiveStream",
                    null,
                    null,
                    0.0,
                    null,
                    null,
                    null,
                    null,
                    true,
                    this,
                    this.config);

            XtreamRecordingManager.getInstance().setActiveRecording(liveSession);
        }
        else if(this.config.getMode().equals("CLASSIC")) {
            // If the FIFO cannot be created, neither the downloader nor FFmpeg is started; the
            // downloader thread starts before transcoding.
            if(this.createFifo()) {
                Thread thread = new Thread(new TimeshiftStreamDownloader(this));
                thread.start();
                this.startTranscoding();
            }
        }
    }
}
