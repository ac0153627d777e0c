/*
 * Polls a timeshift HLS media playlist once a second and queues its new, reachable segments into
 * an HlsCachePlaylist. It pins the first server that answers. Replies redirected to another
 * authority are ignored until they have persisted past a limit derived from the last accepted
 * playlist; then the stream URL and source server are reset so the next reply can be adopted.
 * Shared stream state (streamUrl, sourceUrl, baseUrl) is rewritten from the asynchronous
 * callbacks, and a null streamUrl makes the next poll call buildStreamUrl again.
 */
package app.timeshift;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import logging.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;

import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;

import playback.StreamType;

import androidx.media3.datasource.DefaultDataSource;
import io.lindstrom.m3u8.model.MediaPlaylist;
import io.lindstrom.m3u8.model.MediaSegment;
import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import util.ByteArrayUtils;

public class TimeshiftPlaylistFetcher implements Runnable {
    private HlsCachePlaylist segmentQueue;
    /**
     * Keys are segment URIs already queued. The map is cleared when the playlist backtracks or the
     * server is abandoned, so the same URIs can be queued again after such a reset.
     */
    private LinkedHashMap<String, String> downloadedSegments = null;
    private OkHttpClient httpClient = null;
    private BaseTimeshiftStream stream = null;
    private Context context = null;
    /**
     * Lets only one reply at a time walk the segment list, since requests are fired without
     * waiting for earlier replies.
     */
    private volatile boolean processing = false;
    /**
     * True when the next queued segment must be flagged as following a gap: after a backtrack, a
     * server change or a skipped segment.
     */
    private boolean discontinuity = false;
    /**
     * Epoch seconds at which foreign-server replies began; 0 means no such streak is running.
     */
    private long lastGoodServerTime = 0;
    /**
     * Set from each accepted playlist as targetDuration() times the segment count; the fallback limit for
     * foreign servers is 80% of it.
     */
    private int goodServerTimeout = 0;
    /**
     * mediaSequence() of the last accepted playlist; null until one is accepted and again after any reset.
     */
    private Long lastSequence = null;

    public TimeshiftPlaylistFetcher(Context ctx, BaseTimeshiftStream timeshiftStream) {
        this.context = ctx;
        stream = timeshiftStream;
        httpClient = new OkHttpClient();
        downloadedSegments = new LinkedHashMap<>();
        processing = false;
        lastGoodServerTime = 0;
        goodServerTimeout = 0;
        segmentQueue = new HlsCachePlaylist(
                stream.getContext(),
                StreamType.LIVE,
                getStream().getOutputDir(),
                stream.getWindowSize(),
                new DefaultDataSource.Factory(context)
        );
        discontinuity = false;
        lastSequence = null;
    }

    private void fetchPlaylist() {
        if (stream.getStreamUrl() == null) {
            stream.buildStreamUrl();
        }
        Request request = new Request.Builder()
                .url(stream.getStreamUrl())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("DownloadPlaylist", e.getMessage());
                Logger.error("DownloadPlaylist", ByteArrayUtils.stackTraceToString(e));
                // A failed request clears the URL, so the next poll rebuilds it.
                stream.setStreamUrl(null);
                Logger.info("DownloadPlaylist", "Timeshift - Server URL invalidated 407");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (stream.getCancelRequested()) {
                    response.close();
                    return;
                }
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful()) {
                        boolean sameServer = false;
                        // The request attached to the response is the final one after any
                        // redirects, so its authority tells which server actually answered.
                        URL streamUrl = new URL(response.request().url().uri().toString());

                        if (stream.getSourceUrl() == null) {
                            stream.setSourceUrl(streamUrl.getAuthority());
                            // The base keeps only the scheme and authority, and segment URIs are
                            // appended directly after it.
                            stream.setBaseUrl(streamUrl.toString().split(streamUrl.getAuthority())[0] + streamUrl.getAuthority());
                            Logger.info("DownloadPlaylist", "Timeshift - Initial Server: " + stream.getSourceUrl());
                            // Later polls request this resolved URL directly instead of the
                            // original one.
                            stream.setStreamUrl(response.request().url().uri().toString());
                            sameServer = true;
                        } else {
                            if (streamUrl.getAuthority().equals(stream.getSourceUrl())) {
                                Logger.info("DownloadPlaylist", "Timeshift - Good Server");
                                stream.setStreamUrl(response.request().url().uri().toString());
                                sameServer = true;
                            }
                        }

                        if (sameServer) {
                            // Any reply from the pinned server ends a foreign-server streak.
                            lastGoodServerTime = 0;
                            MediaPlaylistParser parser = new MediaPlaylistParser(ParsingMode.LENIENT);
                            MediaPlaylist mediaPlaylist = parser.readPlaylist(responseBody.byteStream());

                            // The check and the set happen under the lock so two replies cannot
                            // both pass; the flag is cleared without the lock once the walk ends.
                            synchronized (TimeshiftPlaylistFetcher.this) {
                                if (processing) {
                                    responseBody.close();
                                    response.close();
                                    return;
                                }
                                processing = true;
                            }

                            goodServerTimeout = mediaPlaylist.targetDuration() * mediaPlaylist.mediaSegments().size();

                            if (lastSequence != null) {
                                // Example: a last accepted sequence of 120 and a new reply at 100
                                // means the playlist moved backwards. The seen set is then
                                // cleared, and the next queued segment is marked discontinuous.
                                if (mediaPlaylist.mediaSequence() < lastSequence) {
                                    Logger.info("DownloadPlaylist", "Timeshift - Playlist has backtracked");
                                    downloadedSegments.clear();
                                    discontinuity = true;
                                    lastSequence = null;
                                }
                            }

                            for (MediaSegment mediaSegment : mediaPlaylist.mediaSegments()) {
                                String segmentId = mediaSegment.uri();
                                if (!downloadedSegments.containsKey(String.valueOf(segmentId))) {
                                    HlsSegment cachedSegment = new HlsSegment(
                                            stream.getBaseUrl() + mediaSegment.uri(),
                                            mediaSegment.duration(),
                                            discontinuity,
                                            getStream().getOutputDir(),
                                            null,
                                            null
                                    );
                                    // An unreachable segment is neither recorded nor queued, so a
                                    // later poll tries it again; the discontinuity flag set here
                                    // marks the next segment that is queued.
                                    if (cachedSegment.isAvailable()) {
                                        downloadedSegments.put(String.valueOf(segmentId), null);
                                        segmentQueue.addSegment(cachedSegment);
                                        discontinuity = false;
                                        Logger.info("DownloadPlaylist", "Timeshift - Adding segment " + segmentId + " to the playlist.");
                                    } else {
                                        Logger.info("DownloadPlaylist", "Timeshift - Segment '" + stream.getBaseUrl() + mediaSegment.uri() + "' is invalid. Discarding...");
                                        discontinuity = true;
                                    }
                                }
                            }
                            // Recorded after the walk, even right after a backtrack reset, so the
                            // next reply is compared against this playlist.
                            lastSequence = mediaPlaylist.mediaSequence();
                            processing = false;
                        } else {
                            // The streak clock starts at the first foreign reply and is not
                            // restarted by later ones.
                            if (lastGoodServerTime == 0) {
                                lastGoodServerTime = System.currentTimeMillis() / 1000;
                            }
                            Logger.info("DownloadPlaylist", "Timeshift - Not the same server. Initial Server: " + stream.getSourceUrl() + " - Current Server: " + streamUrl.getAuthority());
                            long gone = ((System.currentTimeMillis() / 1000) - lastGoodServerTime);
                            Logger.info("DownloadPlaylist", "Timeshift - Last time since good server: " + gone + " seconds");
                            // Example: targetDuration() of 6 and 5 segments gives 30, so the limit is 24
                            // seconds. Before any playlist is accepted goodServerTimeout is 0, so
                            // the first foreign reply resets at once.
                            int timeout = (int) Math.round(goodServerTimeout * 0.8);
                            // Clearing sourceUrl and streamUrl makes the next poll rebuild the URL
                            // and adopt whichever server answers first.
                            if (gone >= timeout) {
                                lastGoodServerTime = 0;
                                stream.setStreamUrl(null);
                                stream.setSourceUrl(null);
                                Logger.info("DownloadPlaylist", "Timeshift - Not able to get the same server since last " + timeout + " seconds. Will continue with a new server");
                                downloadedSegments.clear();
                                discontinuity = true;
                                lastSequence = null;
                            }
                        }
                        response.close();
                    } else {
                        // A non-2xx reply also clears the URL so the next poll rebuilds it.
                        stream.setStreamUrl(null);
                        responseBody.close();
                        response.close();
                        Logger.info("DownloadPlaylist", "Timeshift - Server URL invalidated " + response.code());
                    }
                }
            }
        });
    }

    public BaseTimeshiftStream getStream() {
        return this.stream;
    }

    public HlsCachePlaylist getSegmentQueue() {
        return this.segmentQueue;
    }

    @Override
    public void run() {
        while(true) {
            try {
                // Requests are asynchronous, so this loop fires one per second whether or not the
                // previous reply has arrived. Exceptions are logged and polling resumes.
                while (!this.stream.getCancelRequested()) {
                    this.fetchPlaylist();
                    Thread.sleep(1000);
                }
                Logger.info("DownloadPlaylist", "Timeshift - Fetching playlist segments is done.");
                this.segmentQueue.clear();
                break;
            } catch (Exception e) {
                Logger.error("DownloadPlaylist", e.getMessage());
                Logger.error("DownloadPlaylist", ByteArrayUtils.stackTraceToString(e));
                e.printStackTrace();
            }
        }
    }
}
