/*
 * Fetches an HLS media playlist and links its segments into a chain of DownloadNode objects in the
 * shared DownloadQueue. A DownloadSegmentThread on its own thread consumes that chain. run()
 * starts the worker before the asynchronous request, and the worker polls the queue, so it picks
 * up nodes as they are linked. After the last segment the queue is marked paused, which the worker
 * reads as the end of the list.
 */
package recording;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.ByteArrayUtils;
import logging.Logger;

import app.recording.DownloadNode;
import app.recording.DownloadQueue;

import io.lindstrom.m3u8.model.MediaPlaylist;
import io.lindstrom.m3u8.model.MediaSegment;
import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import java.io.IOException;
import java.net.URL;

public class DownloadPlaylistThread implements Runnable {

    private Context context;

    private DownloadQueue state;

    private OkHttpClient client;

    private Thread thread;

    public DownloadPlaylistThread(
            Context context,
            DownloadQueue state
    ) {
        this.context = context;

        this.state = state;

        this.client = new OkHttpClient();

        // The worker gets the same queue instance, so both threads see the nodes and flags through
        // it.
        this.thread = new Thread(new DownloadSegmentThread(context, state));
    }

    private void fetchPlaylist() {
        Request request = new Request.Builder().url(this.state.getStreamUrl()).build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("DownloadPlaylistThread", e.getMessage());
                Logger.error("DownloadPlaylistThread", ByteArrayUtils.getStackTrace(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) return;
                    URL url = new URL(response.request().url().uri().toString());
                    state.setMediaId(url.getAuthority());
                    state.setMediaName(url.toString().split(url.getAuthority())[0] + url.getAuthority());
                    MediaPlaylist playlist = new MediaPlaylistParser(ParsingMode.LENIENT).readPlaylist(body.byteStream());
                    // The total counts every segment, including ones without a URI that the loop
                    // skips.
                    state.getTask().setTotal(playlist.mediaSegments().size());
                    for (MediaSegment segment : playlist.mediaSegments()) {
                        if (segment.uri() == null) continue;
                        String id = segmentId(segment.uri());
                        // Head is the last linked node; the first node also becomes current, which
                        // is where the worker starts while no tail exists.
                        DownloadNode prev = state.getHead();
                        DownloadNode node = new DownloadNode(
                                id,
                                response.request().url().resolve(segment.uri()).toString(),
                                segment.duration(),
                                null,
                                prev
                        );
                        if (prev != null) {
                            prev.setNext(node);
                        } else {
                            state.setCurrent(node);
                        }
                        state.setHead(node);
                        // A repeated id replaces the earlier map entry, while the chain keeps both
                        // nodes.
                        state.getDoneQueue().put(id, node);
                        state.getActiveQueue().put(id, node);
                        Logger.debug("DownloadPlaylistThread",
                                "Adding segment " + id + " to the playlist.");
                    }
                    state.setPaused(true);
                    Logger.debug("DownloadPlaylistThread",
                            "Fetching playlist segments is completed.");
                    response.close();
                }
            }
        });
    }

    private static String segmentId(String segmentUrl) {
        String[] parts = segmentUrl.split("/");
        if (parts.length == 0) return "";
        String part = parts.length > 3 ? parts[3] : parts[parts.length - 1];
        int query = part.indexOf('?');
        return query >= 0 ? part.substring(0, query) : part;
    }

    @Override
    public void run() {
        // The segment worker runs only for a download that starts its queue (catch-up).
        this.thread.start();
        fetchPlaylist();
    }
}
