/*
 * Polls a plain HLS media playlist and queues each new segment into an HlsCachePlaylist that
 * playback reads. run() loops on its own thread, firing an asynchronous request every 200 ms until
 * the stream's cancel flag is set, then clears the queue. Each successful reply is parsed
 * leniently, and segment URIs not seen before are resolved against the playlist's directory and
 * appended. The downloadedSegments map serves as a set of seen URIs, and the processing flag lets
 * only one reply at a time be applied.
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

public class M3uPlaylistFetcher implements Runnable  {
    private Context context = null;
    private volatile boolean processing = false;
    private BaseTimeshiftStream stream = null;
    private HlsCachePlaylist segmentQueue;
    /**
     * Used only for its keys, the segment URIs already queued; nothing here removes entries, so a
     * URI that shows up again later is never queued twice.
     */
    private LinkedHashMap<String, String> downloadedSegments = null;
    /**
     * Carried into each new HlsSegment and reset to false after every add.
     */
    private boolean discontinuity = false;
    private String baseUrl = null;
    private OkHttpClient httpClient = null;

    public M3uPlaylistFetcher(Context ctx, BaseTimeshiftStream timeshiftStream) {
        this.context = ctx;
        this.stream = timeshiftStream;
        httpClient = new OkHttpClient();
        downloadedSegments = new LinkedHashMap<>();
        processing = false;
        segmentQueue = new HlsCachePlaylist(
                stream.getContext(),
                StreamType.LIVE,
                getStream().getOutputDir(),
                stream.getWindowSize(),
                new DefaultDataSource.Factory(context)
        );
        discontinuity = false;
        // Derived once from the stream URL as it stands at construction, so the stream must set
        // streamUrl before creating this fetcher. Example: a URL ending in 'live/index.m3u8' gives
        // a base ending in 'live/', and relative segment URIs are appended to that.
        int lastIndex = getStream().streamUrl.lastIndexOf("/");
        baseUrl = getStream().streamUrl.substring(0, lastIndex + 1);
    }

    private void fetchPlaylist() {
        // buildStreamUrl runs before every request, and a null URL skips this poll instead of
        // issuing a request.
        stream.buildStreamUrl();
        if (stream.getStreamUrl() == null) return;
        Request request = new Request.Builder()
                .url(stream.getStreamUrl())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("M3UDownloadPlaylist", e.getMessage());
                Logger.error("M3UDownloadPlaylist", ByteArrayUtils.stackTraceToString(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Replies that arrive after cancellation are closed unread.
                if (stream.getCancelRequested()) {
                    response.close();
                    return;
                }
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful()) {
                        MediaPlaylistParser parser = new MediaPlaylistParser(ParsingMode.LENIENT);
                        MediaPlaylist mediaPlaylist = parser.readPlaylist(responseBody.byteStream());

                        // Requests overlap because run() does not wait for replies. A reply that
                        // finds another one being applied is discarded, and the next poll fetches
                        // the playlist again.
                        synchronized (M3uPlaylistFetcher.this) {
                            if (processing) {
                                responseBody.close();
                                response.close();
                                return;
                            }

                            processing = true;
                        }
                        for (MediaSegment mediaSegment : mediaPlaylist.mediaSegments()) {
                            String segmentId = mediaSegment.uri();
                            if (!downloadedSegments.containsKey(segmentId)) {
                                downloadedSegments.put(String.valueOf(segmentId), null);
                                String absoluteUrl = baseUrl + mediaSegment.uri();
                                // Absolute segment URIs are used unchanged instead of being joined
                                // to baseUrl.
                                if (mediaSegment.uri().startsWith("http://") || mediaSegment.uri().startsWith("https://")) {
                                    absoluteUrl = mediaSegment.uri();
                                }
                                HlsSegment cachedSegment = new HlsSegment(
                                        absoluteUrl,
                                        mediaSegment.duration(),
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
        while(true) {
            try {
                // Exceptions from a poll are logged and the outer loop resumes polling, so only
                // cancellation ends run().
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
