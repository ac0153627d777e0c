/*
 * Schedules a catch-up timeshift download in one of two modes chosen by the playlist's playback
 * method. In MODERN mode it creates a CatchupPlaylistFetcher, registers itself with the recording
 * manager, and counts as finished once the fetcher's cache playlist is complete. In CLASSIC mode a
 * background thread builds a ts URL, uses it directly as the resolved URL and marks the task
 * finished. Stopping sets the stopped flag that the fetcher checks and, in MODERN mode,
 * unregisters the scheduler and clears the cache.
 */
package xtream.catchup;

import android.content.Context;

import app.data.model.Playlist;

import app.recording.XtreamRecordingManager;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class CatchupStream extends ScheduledTask {
    private CatchupPlaylistFetcher fetcher;

    /**
     * Duration arrives in minutes and is passed on in seconds, e.g. 60 becomes 3660.
     */
    public CatchupStream(Context context, String catchupDir, String filesDir, Playlist playlist, String streamId, long programStart, int duration) {
        // One extra minute is added to the duration
        super(context, catchupDir, filesDir, playlist, streamId, programStart, (duration + 1) * 60);
    }

    private void refreshPlaylist() {
        // Set first, so a fetcher run or callback already in progress sees the stop.
        this.stopped = true;

        if (playlist.getPlaybackMethod().equals("MODERN")) {
            XtreamRecordingManager.getInstance().setScheduler(null);

            if (fetcher != null && fetcher.getBuilder() != null)
                fetcher.getBuilder().clear();
        }
    }

    private void startClassic() {
        buildUrl();
        this.resolvedUrl = this.url;
        this.finished = true;
    }

    /**
     * The refresh runs on its own thread, so stop returns immediately.
     */
    @Override
    public void stop() {
        // Kill a potential running playlist
        new Thread(this::refreshPlaylist).start();
    }

    @Override
    public boolean isFinished() {
        if (playlist.getPlaybackMethod().equals("MODERN")) {
            if (fetcher != null && fetcher.getBuilder() != null)
                return fetcher.getBuilder().isComplete();
            return false;
        }

        return this.finished;
    }

    @Override
    public void buildUrl() {
        // Here duration is in seconds; for 3660, MODERN requests 62 minutes and CLASSIC 61.
        int realDuration = duration / 60 + 1;
        String ext = "m3u8"; // modern Xtream

        if (playlist.getPlaybackMethod().equals("CLASSIC")) {
            realDuration = duration / 60;
            ext = "ts";
        }

        // startTime is epoch milliseconds, formatted in the device's default time zone.
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault());
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
        url = playlist.getServerUrl() + "/timeshift/" + playlist.getUsername() + "/" + playlist.getPassword() + "/" + realDuration + "/" + dateTime.format(format) + "/" + streamId + "." + ext;
    }

    /**
     * Any other playback method creates nothing, and the task then never reports finished through
     * the fetcher.
     */
    @Override
    public void createFetcher() {
        if (playlist.getPlaybackMethod().equals("MODERN")) {
            this.fetcher = new CatchupPlaylistFetcher(context, this);
            XtreamRecordingManager.getInstance().setScheduler(this);
        }
        else if (playlist.getPlaybackMethod().equals("CLASSIC")) {
            new Thread(this::startClassic).start();
        }
    }

    public CatchupPlaylistFetcher getFetcher() {
        return fetcher;
    }
}
