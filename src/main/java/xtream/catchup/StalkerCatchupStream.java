package xtream.catchup;

import android.content.Context;

import app.data.model.Playlist;

/**
 * A Stalker catch-up programme: the web side hands over the archive link of the programme (the
 * portal's cmd), which is played as it is; the task is ready at once.
 */
public class StalkerCatchupStream extends ScheduledTask {
    private final String streamUrl;

    public StalkerCatchupStream(Context context, String catchupDir, String filesDir, Playlist playlist, String streamId, String streamUrl, long programStart, int duration) {
        super(context, catchupDir, filesDir, playlist, streamId, programStart, duration * 60);
        this.streamUrl = streamUrl;
    }

    @Override
    public void buildUrl() {
        url = streamUrl;
    }

    @Override
    public void createFetcher() {
        buildUrl();
        resolvedUrl = url;
        finished = true;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
