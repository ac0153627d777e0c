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
import java.util.LinkedHashMap;

import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;

import playback.StreamType;

import q0.k_2;

import util.ByteArrayUtils;

/**
 * Polls the media playlist every 200 ms and queues each segment id not seen before. Relative
 * segment names are resolved against the directory of the stream URL.
 */
public class M3uPlaylistFetcher implements Runnable  {
    private Context context = null;
    private boolean processing = false;
    private BaseTimeshiftStream stream = null;
    private HlsCachePlaylist segmentQueue;
    private LinkedHashMap<String, String> downloadedSegments = null;
    private boolean discontinuity = false;
    private String baseUrl = null;
    private y_2 httpClient = null;

    public M3uPlaylistFetcher(Context ctx, BaseTimeshiftStream timeshiftStream) {
        this.context = ctx;
        this.stream = timeshiftStream;
        httpClient = new y_2();
        downloadedSegments = new LinkedHashMap<>();
        processing = false;
        segmentQueue = new HlsCachePlaylist(
                stream.getContext(),
                StreamType.LIVE,
                getStream().getOutputDir(),
                stream.getWindowSize(),
                new k_2.a_2(context)
        );
        discontinuity = false;
        int lastIndex = getStream().streamUrl.lastIndexOf("/");
        baseUrl = getStream().streamUrl.substring(0, lastIndex + 1);
    }

    private void fetchPlaylist() {
        stream.buildStreamUrl();
        // A null URL skips this poll; run() keeps polling.
        if (stream.getStreamUrl() == null) return;
        a0_2 request = new a0_2.a_2()
                .o(stream.getStreamUrl())
                .b();
        httpClient.a(request).Q(new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                Logger.error("M3UDownloadPlaylist", e.getMessage());
                Logger.error("M3UDownloadPlaylist", ByteArrayUtils.stackTraceToString(e));
            }

            @Override
            public void b(e_2 call, c0_2 response) throws IOException {
                if (stream.getCancelRequested()) {
                    response.close();
                    return;
                }
                try (d0_2 responseBody = response.m()) {
                    if (response.A0()) {
                        f7.n_2 parser = new f7.n_2();
                        e7.n_2 mediaPlaylist = parser.g(responseBody.m());

                        // A reply that arrives while another is still being queued is dropped
                        // whole.
                        if (processing) {
                            responseBody.close();
                            response.close();
                            return;
                        }

                        processing = true;
                        for (e7.p_2 mediaSegment : mediaPlaylist.b()) {
                            String segmentId = mediaSegment.a();
                            // The id is recorded before queuing, segments are not validated, and
                            // ids are never cleared, so a later playlist that reuses an id adds
                            // nothing.
                            if (!downloadedSegments.containsKey(segmentId)) {
                                downloadedSegments.put(String.valueOf(segmentId), null);
                                String absoluteUrl = baseUrl + mediaSegment.a();
                                // Absolute segment URLs are used as they are; any other name is
                                // appended to baseUrl.
                                if (mediaSegment.a().startsWith("http://") || mediaSegment.a().startsWith("https://")) {
                                    absoluteUrl = mediaSegment.a();
                                }
                                HlsSegment cachedSegment = new HlsSegment(
                                        absoluteUrl,
                                        mediaSegment.e(),
                                        discontinuity,
                                        getStream().getOutputDir(),
                                        null,
                                        null
                                );
                                segmentQueue.addSegment(cachedSegment);
                                discontinuity = false;
                                Logger.info("M3UDownloadPlaylist", "Timeshift - Adding segment " + segmentId + " to the playlist.");
                            }
                        }
                        processing = false;
                        response.close();
                    } else {
                        responseBody.close();
                        response.close();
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
        // An exception from a poll, including an interrupted sleep, is logged and polling resumes.
        // Only cancellation leaves, clearing the queue.
        while(true) {
            try {
                while (!this.stream.getCancelRequested()) {
                    this.fetchPlaylist();
                    Thread.sleep(200);
                }
                Logger.info("M3UDownloadPlaylist", "Timeshift - Fetching playlist segments is done.");
                this.segmentQueue.clear();
                break;
            } catch (Exception e) {
                Logger.error("M3UDownloadPlaylist", e.getMessage());
                Logger.error("M3UDownloadPlaylist", ByteArrayUtils.stackTraceToString(e));
                e.printStackTrace();
            }
        }
    }

}
