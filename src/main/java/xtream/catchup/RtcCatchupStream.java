/*
 * Plays an RTC catch-up programme by handing an RTC recording session to RecordingManager and
 * exposing the task's HLS cache through a CatchupPlaylistFetcher. createFetcher must run first: it
 * makes the cache holder, then the session, which is given this task, and makes that session
 * active. Before that, getFetcher returns null and isFinished returns false. stop undoes the setup
 * on a background thread.
 */
package xtream.catchup;

import android.content.Context;

import app.data.model.Playlist;
import app.recording.RTCRecordingPlaylist;
import app.recording.RecordingManager;

import java.util.UUID;

/**
 * An RTC catch-up programme: RecordingManager runs an RTC session for the stream, which puts the
 * programme's segments into this task's HLS cache (the fetcher's builder) and its keys into the
 * task's folder; the player reads that cache once its playlist is written.
 */
public class RtcCatchupStream extends CatchupStream {
    private final String streamUrl;
    private CatchupPlaylistFetcher cacheHolder;
    private RTCRecordingPlaylist session;

    /**
     * The duration is passed to the superclass unchanged.
     */
    public RtcCatchupStream(Context context, String catchupDir, String filesDir, Playlist playlist, String streamId, String streamUrl, long programStart, int duration) {
        super(context, catchupDir, filesDir, playlist, streamId, programStart, duration);
        this.streamUrl = streamUrl;
    }

    @Override
    public void createFetcher() {
        // The holder is built before the session, so it already exists when the session is handed
        // this task.
        cacheHolder = new CatchupPlaylistFetcher(context, this);
        session = new RTCRecordingPlaylist(
                context,
                UUID.randomUUID().toString(),
                playlist.getServerUrl(),
                playlist.getUsername(),
                playlist.getPassword(),
                String.valueOf(playlist.getId()),
                playlist.getName(),
                playlist.getType(),
                streamId,
                streamUrl,
                "Catchup",
                null,
                null,
                0.0,
                null,
                null,
                null,
                null,
                true,
                null,
                this
        );
        RecordingManager.getInstance().setActive(session);
    }

    @Override
    public void buildUrl() {
        url = streamUrl;
    }

    @Override
    public boolean isFinished() {
        // This is false until createFetcher has run; after that it is true once the cache builder
        // reports itself complete.
        return cacheHolder != null && cacheHolder.getBuilder().isComplete();
    }

    @Override
    public void stop() {
        stopped = true;
        // stopped is set on the caller's thread at once, while the session shutdown and cache
        // clearing run on a new thread, so stop returns without waiting for them.
        new Thread(() -> {
            if (session != null) {
                session.setStopRequested(true);
                // The active slot is cleared only while it still holds this session, so a session
                // made active later is left running.
                if (RecordingManager.getInstance().getActive() == session) {
                    RecordingManager.getInstance().setActive(null);
                }
            }
            if (cacheHolder != null) {
                cacheHolder.getBuilder().clear();
            }
        }).start();
    }

    @Override
    public CatchupPlaylistFetcher getFetcher() {
        return cacheHolder;
    }
}
