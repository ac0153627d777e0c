/*
 * Polls a catch-up HLS media playlist and caches its segments, one at a time, into an
 * HlsCachePlaylist. Each run either clears the cache when the ScheduledTask is stopped or enqueues
 * an asynchronous OkHttp request. The callback checks which host answered, parses the playlist
 * leniently and adds at most one new segment per response, advancing currentSegmentIndex. The
 * fetcher shares server authority, base URL, server URL and finished state with the ScheduledTask,
 * and the started flag keeps overlapping responses from processing at once. If responses keep
 * coming from another host for about 80% of the listed content length, the server is dropped and
 * fetching restarts with whichever host answers next.
 */
package xtream.catchup;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.ByteArrayUtils;

import io.lindstrom.m3u8.model.MediaPlaylist;
import io.lindstrom.m3u8.model.MediaSegment;

import playback.StreamType;

import logging.Logger;

import androidx.media3.datasource.DefaultDataSource;

import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;

import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

public class CatchupPlaylistFetcher implements Runnable {
    private Context context;
    private static final String TAG = "XtreamCatchupPlaylist";

    private ScheduledTask stream;
    private HlsCachePlaylist builder;
    private OkHttpClient client;

    /**
     * Keys are segment URIs already queued for download and values are always null, so the map
     * acts as an ordered set. It is cleared on a backtrack or a server reset so that segments can
     * be queued again.
     */
    private LinkedHashMap<String, String> ongoingFetch = new LinkedHashMap<>();
    /**
     * Guards the parse-and-add section of the response callback. It is volatile because OkHttp
     * runs enqueued callbacks on its own dispatcher threads.
     */
    private volatile boolean started;
    /**
     * Media sequence of the last processed playlist. It is null before the first one and after a
     * reset, which disables the backtrack check.
     */
    private Long lastMediaSequence;
    /**
     * Position in the taken segment list of the next segment to cache; here it only ever
     * increases.
     */
    private int currentSegmentIndex = 0;
    /**
     * Holds the count of taken segments times the playlist's target duration, in seconds, and is
     * used as the basis for the server-switch timeout.
     */
    private int targetDuration = 0;
    /**
     * Set after a backtrack or a server reset, passed to the next HlsSegment constructed, then
     * cleared.
     */
    private boolean notFirstPlaylist;
    /**
     * Epoch seconds of the first response in the current run of responses from a different host; 0
     * means no such run.
     */
    private long lastGoodServerTime = 0;

    /**
     * The cache playlist writes into the task's output directory, uses the task's window size and
     * a default Media3 data source, and starts at time offset zero.
     */
    public CatchupPlaylistFetcher(Context context, ScheduledTask stream) {
        this.context = context;
        this.stream = stream;
        this.client = new OkHttpClient();
        this.started = false;

        this.builder = new HlsCachePlaylist(context, StreamType.CATCHUP, getStream().getOutputDir(),
                stream.getWindowSize(),  new DefaultDataSource.Factory(context));
        builder.setTimeOffset(0);

        this.notFirstPlaylist = false;
        this.lastMediaSequence = null;
        this.currentSegmentIndex = 0;
    }

    public ScheduledTask getStream() {
        return stream;
    }

    public HlsCachePlaylist getBuilder() {
        return builder;
    }

    /**
     * Exceptions are caught and logged so none escapes to the caller that schedules this Runnable.
     */
    @Override
    public void run() {
        try {
            // Once the task is stopped, the cached playlist is cleared and no request is made.
            if (stream.isStopped()) {
                Logger.info(TAG, "Catchup - Fetching playlist segments is done.");
                builder.clear();
                return;
            }

            fetchNextPlaylist();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            Logger.error(TAG, ByteArrayUtils.stackTraceToString(e));
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the task URL from its current fields before each request; all processing happens
     * later in the callback.
     */
    private void fetchNextPlaylist() {
        stream.buildUrl();
        Request req = new Request.Builder()
                .url(stream.getUrl())
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only forgets the remembered server URL; no retry is made here,
                // so the next run issues the next request.
                Logger.error(TAG, e.getMessage());
                Logger.error(TAG, ByteArrayUtils.stackTraceToString(e));
                stream.setServerUrl(null);
                Logger.info(TAG, "Catchup - Server URL invalidated 407");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A stop that lands while the request is in flight discards the response.
                if (stream.isStopped()) {
                    response.close();
                    return;
                }

                try (ResponseBody body = response.body()) {
                    // A non-success status triggers another request at once instead of waiting for
                    // the next run.
                    if (!response.isSuccessful()) {
                        body.close();
                        response.close();
                        Logger.info(TAG, "Catchup - Server URL invalidated " + response.code());
                        fetchNextPlaylist();
                        return;
                    }

                    // Check if the response Url is the same as before
                    String responseUrl = response.request().url().uri().toString();
                    // The URL of the final request, after any redirects, shows which server
                    // actually answered.
                    URL currentUrl = new URL(responseUrl);
                    boolean sameServerUrl = true;
                    if (stream.getServerAuthority() == null) {
                        stream.setServerAuthority(currentUrl.getAuthority());
                        stream.setBaseUrl(currentUrl.toString().split(currentUrl.getAuthority())[0] + currentUrl.getAuthority());
                        Logger.info(TAG, "Catchup - Initial Server: " + stream.getServerAuthority());
                        stream.setServerUrl(response.request().url().uri().toString());
                    }
                    else if (!currentUrl.getAuthority().equals(stream.getServerAuthority())) {
                        sameServerUrl = false;
                    }
                    else {
                        Logger.info(TAG, "Catchup - Good Server");
                        stream.setServerUrl(response.request().url().uri().toString());
                    }

                    if (sameServerUrl) {
                        // Any response from the remembered host ends a run of foreign responses.
                        lastGoodServerTime = 0;
                        MediaPlaylist playlist = new MediaPlaylistParser(ParsingMode.LENIENT).readPlaylist(body.byteStream());
                        // Only one callback at a time may process a playlist; one that arrives
                        // while started is set is dropped.
                        synchronized (CatchupPlaylistFetcher.this) {
                            if (started) {
                                body.close();
                                response.close();
                                return;
                            }

                            started = true;
                        }
                        try {
                            // The last listed segment is never taken; a playlist with no segments
                            // gives none.
                            List<MediaSegment> segments = playlist.mediaSegments().subList(0, Math.max(0, playlist.mediaSegments().size() - 1));
                            // For example, 31 listed segments with a target duration of 6 leave 30
                            // taken and give 180.
                            targetDuration = segments.size() * playlist.targetDuration();
                            // A lower media sequence than last time means the server's window went
                            // backwards, so queued names are forgotten and the next segment is
                            // flagged.
                            if (lastMediaSequence != null && playlist.mediaSequence() < lastMediaSequence) {
                                Logger.info(TAG,"Catchup - Playlist has backtracked");
                                ongoingFetch.clear();
                                notFirstPlaylist = true;
                                lastMediaSequence = null;
                            }

                            // Adds at most one segment per response; once the index passes the end
                            // of the list, responses only update lastMediaSequence.
                            if (currentSegmentIndex < segments.size()) {
                                MediaSegment segment = segments.get(currentSegmentIndex);
                                String segmentName = segment.uri();
                                // A URI already queued is skipped without advancing the index, so
                                // the same position is checked again on the next response.
                                if (!ongoingFetch.containsKey(String.valueOf(segmentName))) {
                                    HlsSegment nextSeg = new HlsSegment(stream.getBaseUrl() + segment.uri(), segment.duration(), notFirstPlaylist, CatchupPlaylistFetcher.this.getStream().getOutputDir(), null, null);
                                    ongoingFetch.put(String.valueOf(segmentName), null);
                                    builder.addSegmentAndUpdate(nextSeg, false, false);
                                    builder.downloadSegment(nextSeg);
                                    builder.writePlaylist();
                                    notFirstPlaylist = false;

                                    Logger.info(TAG,"Catchup - Adding segment (" + (currentSegmentIndex + 1) + "/" + segments.size() + ") " + segmentName + " to the playlist.");

                                    // Marks the task finished once the cached duration reaches the
                                    // task's window size.
                                    if (builder.getCachedDuration() >= stream.getWindowSize())
                                        stream.setFinished(true);

                                    currentSegmentIndex++;
                                }
                            }

                            // Recorded even when no segment was added, so the backtrack check
                            // compares consecutive playlists.
                            lastMediaSequence = playlist.mediaSequence();
                        } finally {
                            // Reset in finally, so an exception while adding a segment does not
                            // leave later callbacks blocked.
                            started = false;
                        }
                    }
                    else {
                        // Timing starts at the first response of a foreign run.
                        if (lastGoodServerTime == 0) {
                            lastGoodServerTime = System.currentTimeMillis() / 1000;
                        }

                        Logger.info(TAG, "Catchup - Not the same server. Initial Server: " + stream.getServerAuthority() + " - Current Server: " + currentUrl.getAuthority());
                        long seconds = (System.currentTimeMillis() / 1000) - lastGoodServerTime;
                        Logger.info(TAG, "Catchup - Last time since good server: " + seconds + " seconds");
                        // The allowed time is 80% of targetDuration, rounded; for example, 180
                        // gives 144 seconds. Before any playlist is parsed, targetDuration is 0,
                        // so the reset happens on the first foreign response.
                        int wantedDetectServerTime = (int) Math.round(targetDuration * 0.8);
                        if (seconds >= wantedDetectServerTime) {
                            lastGoodServerTime = 0;
                            // Clearing the authority makes the next response adopt its host as the
                            // new server, and clearing the history lets segments be queued again
                            // from it.
                            stream.setServerUrl(null);
                            stream.setServerAuthority(null);
                            Logger.info(TAG, "Catchup - Not able to get the same server since last " + wantedDetectServerTime + " seconds. Will continue with a new server");

                            ongoingFetch.clear();
                            notFirstPlaylist = true;
                            lastMediaSequence = null;
                        }
                    }
                }
            }
        };

        // enqueue returns at once; the callback runs later on an OkHttp thread.
        client.newCall(req).enqueue(callback);
    }
}
