/*
 * Drives a portal channel's timeshift in one of two modes read from config. MODERN polls an HLS
 * playlist on a TimeshiftPlaylistFetcher thread. CLASSIC pulls a raw TS stream into a FIFO with
 * TimeshiftStreamDownloader and starts transcoding. The workers call buildStreamUrl themselves
 * before using the URL, and stop only raises the cancel flag that those worker threads poll.
 */
package app.timeshift;

import android.content.Context;

import app.data.model.Playlist;

import portal.StalkerUrlHelper;

public class HlsTimeshiftStream extends BaseTimeshiftStream {
    private TimeshiftPlaylistFetcher fetcher;
    private String channelPath;

    public HlsTimeshiftStream(Context ctx, String outputDir, String fifoPath, Playlist playlist, String streamId, String channelPath, int windowSize) {
        super(ctx, outputDir, fifoPath, playlist, streamId, windowSize);
        this.channelPath = channelPath;
    }

    @Override
    public void buildStreamUrl() {
        // CLASSIC asks for the ts form of the URL; any other mode gets m3u8, and the boolean
        // passed on says which.
        String ext = config.getTimeshiftMode().equals("CLASSIC") ? "ts" : "m3u8";
        streamUrl = StalkerUrlHelper.buildTimeshiftUrl(config.getServerUrl(), config.getToken(), channelPath, ext.equals("m3u8"));
    }

    @Override
    public void startStream() {
        // A mode that is neither MODERN nor CLASSIC starts nothing, so isReady then falls back to
        // the ready field.
        if (config.getTimeshiftMode().equals("MODERN")) {
            fetcher = new TimeshiftPlaylistFetcher(context, this);
            new Thread(fetcher).start();
        } else if (config.getTimeshiftMode().equals("CLASSIC")) {
            if (createFifo()) {
                new Thread(new TimeshiftStreamDownloader(this)).start();
                startTranscoding();
            }
        }
    }

    @Override
    public void stop() {
        new Thread(() -> markFinished()).start();
    }

    private void markFinished() {
        cancelRequested = true;
    }

    @Override
    public boolean isReady() {
        if (config.getTimeshiftMode().equals("MODERN")) {
            return fetcher != null && fetcher.getSegmentQueue() != null
                    ? fetcher.getSegmentQueue().isComplete()
                    : false;
        }
        return ready;
    }

    public TimeshiftPlaylistFetcher getFetcher() {
        return this.fetcher;
    }
}
