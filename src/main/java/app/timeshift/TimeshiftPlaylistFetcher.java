package app.timeshift;

import android.content.Context;

import d9.a0_2;
import d9.c0_2;
import d9.d0_2;
import d9.e_2;
import d9.f_2;
import d9.y_2;

import logging.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;

import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;

import playback.StreamType;

import q0.k_2;

import util.ByteArrayUtils;

/**
 * Polls the stream's playlist once a second and queues each segment id not seen before into
 * segmentQueue. Playback stays pinned to the first server authority that answered, until replies
 * from other servers outlast the timeout computed below.
 */
public class TimeshiftPlaylistFetcher implements Runnable {
    private HlsCachePlaylist segmentQueue;
    private LinkedHashMap<String, String> downloadedSegments = null;
    private y_2 httpClient = null;
    private BaseTimeshiftStream stream = null;
    private Context context = null;
    private boolean processing = false;
    private boolean discontinuity = false;
    /**
     * Seconds since the epoch when a reply first came from a different authority; 0 means no such
     * stretch is running.
     */
    private long lastGoodServerTime = 0;
    /**
     * Set from each accepted playlist as a() times the segment count; the fallback limit for
     * foreign servers is 80% of it.
     */
    private int goodServerTimeout = 0;
    /**
     * f() of the last accepted playlist; null until one is accepted and again after any reset.
     */
    private Long lastSequence = null;

    public TimeshiftPlaylistFetcher(Context ctx, BaseTimeshiftStream timeshiftStream) {
        this.context = ctx;
        stream = timeshiftStream;
        httpClient = new y_2();
        downloadedSegments = new LinkedHashMap<>();
        processing = false;
        lastGoodServerTime = 0;
        goodServerTimeout = 0;
        segmentQueue = new HlsCachePlaylist(
                stream.getContext(),
                StreamType.LIVE,
                getStream().getOutputDir(),
                stream.getWindowSize(),
                new k_2.a_2(context)
        );
        discontinuity = false;
        lastSequence = null;
    }

    private void fetchPlaylist() {
        // The URL is rebuilt only after a failure or a refused reply has cleared it, so the URL
        // saved from a good reply is reused on later polls.
        if (stream.getStreamUrl() == null) {
            stream.buildStreamUrl();
        }
        a0_2 request = new a0_2.a_2()
                .o(stream.getStreamUrl())
                .b();
        httpClient.a(request).Q(new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                Logger.error("DownloadPlaylist", e.getMessage());
                Logger.error("DownloadPlaylist", ByteArrayUtils.stackTraceToString(e));
                // Clearing the URL makes the next poll rebuild it.
                stream.setStreamUrl(null);
                Logger.info("DownloadPlaylist", "Timeshift - Server URL invalidated 407");
            }

            @Override
            public void b(e_2 call, c0_2 response) throws IOException {
                // A reply that arrives after cancellation is dropped without touching the queue.
                if (stream.getCancelRequested()) {
                    response.close();
                    return;
                }
                try (d0_2 responseBody = response.m()) {
                    if (response.A0()) {
                        boolean sameServer = false;
                        // The authority of this URL decides whether the reply came from the pinned
                        // server.
                        URL streamUrl = new URL(response.C0().H0().j().r().toString());

                        if (stream.getSourceUrl() == null) {
                            stream.setSourceUrl(streamUrl.getAuthority());
                            stream.setTitle(streamUrl.toString().split(streamUrl.getAuthority())[0] + streamUrl.getAuthority());
                            Logger.info("DownloadPlaylist", "Timeshift - Initial Server: " + stream.getSourceUrl());
                            stream.setStreamUrl(response.C0().H0().j().r().toString());
                            sameServer = true;
                        } else {
                            if (streamUrl.getAuthority().equals(stream.getSourceUrl())) {
                                Logger.info("DownloadPlaylist", "Timeshift - Good Server");
                                stream.setStreamUrl(response.C0().H0().j().r().toString());
                                sameServer = true;
                            }
                        }

                        if (sameServer) {
                            // A reply from the pinned server ends any running stretch of foreign
                            // replies.
                            lastGoodServerTime = 0;
                            f7.n_2 parser = new f7.n_2();
                            e7.n_2 mediaPlaylist = parser.g(responseBody.m());

                            // A reply that arrives while another is still being queued is dropped
                            // whole, not merged.
                            if (processing) {
                                responseBody.close();
                                response.close();
                                return;
                            }
                            processing = true;

                            goodServerTimeout = mediaPlaylist.a() * mediaPlaylist.b().size();

                            // A media sequence lower than the last one means the playlist
                            // restarted. Known ids are forgotten, and the next queued segment
                            // carries a discontinuity.
                            if (lastSequence != null) {
                                if (mediaPlaylist.f() < lastSequence) {
                                    Logger.info("DownloadPlaylist", "Timeshift - Playlist has backtracked");
                                    downloadedSegments.clear();
                                    discontinuity = true;
                                    lastSequence = null;
                                }
                            }

                            for (e7.p_2 mediaSegment : mediaPlaylist.b()) {
                                String segmentId = mediaSegment.a();
                                if (!downloadedSegments.containsKey(String.valueOf(segmentId))) {
                                    HlsSegment cachedSegment = new HlsSegment(
                                            stream.getTitle() + mediaSegment.a(),
                                            mediaSegment.e(),
                                            discontinuity,
                                            getStream().getOutputDir(),
                                            null,
                                            null
                                    );
                                    // An invalid segment is not recorded, so it is tried again on
                                    // the next poll if still listed. The next valid segment gets
                                    // the discontinuity flag.
                                    if (cachedSegment.isValid()) {
                                        downloadedSegments.put(String.valueOf(segmentId), null);
                                        segmentQueue.addSegment(cachedSegment);
                                        discontinuity = false;
                                        Logger.info("DownloadPlaylist", "Timeshift - Adding segment " + segmentId + " to the playlist.");
                                    } else {
                                        Logger.info("DownloadPlaylist", "Timeshift - Segment '" + stream.getTitle() + mediaSegment.a() + "' is invalid. Discarding...");
                                        discontinuity = true;
                                    }
                                }
                            }
                            lastSequence = mediaPlaylist.f();
                            processing = false;
                        } else {
                            // The clock starts on the first foreign reply and is not restarted by
                            // later ones.
                            if (lastGoodServerTime == 0) {
                                lastGoodServerTime = System.currentTimeMillis() / 1000;
                            }
                            Logger.info("DownloadPlaylist", "Timeshift - Not the same server. Initial Server: " + stream.getSourceUrl() + " - Current Server: " + streamUrl.getAuthority());
                            long gone = ((System.currentTimeMillis() / 1000) - lastGoodServerTime);
                            Logger.info("DownloadPlaylist", "Timeshift - Last time since good server: " + gone + " seconds");
                            // Example: a() of 6 and 5 segments gives 30, so the limit is 24
                            // seconds. Before any playlist is accepted goodServerTimeout is 0, so
                            // the first foreign reply resets at once.
                            int timeout = (int) Math.round(goodServerTimeout * 0.8);
                            if (gone >= timeout) {
                                // With both URLs cleared, the next reply's authority becomes the
                                // new pinned server. Cleared ids and the discontinuity flag
                                // restart the queue from that server.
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
                        // Any non-success reply clears the URL so the next poll rebuilds it.
                        stream.setStreamUrl(null);
                        responseBody.close();
                        response.close();
                        Logger.info("DownloadPlaylist", "Timeshift - Server URL invalidated " + response.O());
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
        // An exception from a poll, including an InterruptedException from the sleep, is logged
        // and polling resumes. Only cancellation leaves the loop, and the queue is cleared on the
        // way out.
        while(true) {
            try {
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
