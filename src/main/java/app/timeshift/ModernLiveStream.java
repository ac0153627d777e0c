/*
 * Runs a live stream through the recording machinery. startStream creates an RTCRecordingPlaylist
 * bound to this stream and registers it as the active session with RecordingManager. The
 * HlsCachePlaylist built here, with its own HTTP data source settings, is the queue exposed to
 * callers. stop ends whichever session is active, raises the cancel flag and empties the queue,
 * all on a background thread.
 */
package app.timeshift;

import android.content.Context;

import app.data.model.Playlist;
import app.recording.RecordingManager;
import app.recording.RTCRecordingPlaylist;

import media.hls.HlsCachePlaylist;

import playback.StreamType;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.UUID;

public class ModernLiveStream extends BaseTimeshiftStream {
    private RTCRecordingPlaylist liveSession = null;
    private HlsCachePlaylist segmentQueue;

    public ModernLiveStream(Context ctx, String outputDir, String fifoPath, Playlist playlist, String streamId, int windowSize) {
        super(ctx, outputDir, fifoPath, playlist, streamId, windowSize);

        // Segment downloads through this queue use a 60-second connect timeout and send the fixed
        // headers below with every request.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setConnectTimeoutMs(60000);
        dataSourceFactory.setDefaultRequestProperties(new HashMap<String, String>() {{
            put("viewport-width", "1920");
            put("width", "67357351696092083");
            put("referer", "https://app.streamportal.example/");
        }});
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(context, dataSourceFactory);

        segmentQueue = new HlsCachePlaylist(
                ctx,
                StreamType.LIVE,
                getOutputDir(),
                windowSize,
                factory
        );
    }

    @Override
    public void buildStreamUrl() {}

    @Override
    public void startStream() {
        // A fresh random UUID is passed on each start, and every start builds a new session object
        // that replaces the previous active one in RecordingManager.
        liveSession = new RTCRecordingPlaylist(
                context,
                UUID.randomUUID().toString(),
                config.getServerUrl(),
                config.getUsername(),
                config.getPassword(),
                String.valueOf(config.getId()),
                config.getName(),
                config.getType(),
                streamId,
                null,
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
                null
        );

        RecordingManager.getInstance().setActive(liveSession);
    }

    @Override
    public void stop() {
        new Thread(() -> finishStream()).start();
    }

    private void finishStream() {
        // Stop recording
        RTCRecordingPlaylist liveSession = RecordingManager.getInstance().getActive();
        if (liveSession != null) {
            liveSession.setStopRequested(true);
            RecordingManager.getInstance().setActive(null);
        }

        this.cancelRequested = true;

        // The queue is emptied only after the cancel flag is raised.
        this.segmentQueue.clear();
    }

    @Override
    public boolean isReady() {
        // Outside MODERN mode this stream never reports ready.
        if (config.getTimeshiftMode().equals("MODERN") && segmentQueue != null) {
            return segmentQueue.isComplete();
        }
        return false;
    }

    public HlsCachePlaylist getSegmentQueue() {
        return this.segmentQueue;
    }
}
