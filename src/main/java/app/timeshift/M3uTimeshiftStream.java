/*
 * Plays an arbitrary stream URL, held in streamId, as timeshift. On start, a background thread
 * probes the URL. An HLS content type switches to playlist mode: a master playlist is first
 * reduced to its highest-bandwidth variant, then an M3uPlaylistFetcher thread polls the media
 * playlist. Any other answer takes the FIFO route with TimeshiftStreamDownloader and transcoding.
 * Readiness follows the chosen route, and stop raises the shared cancel flag.
 */
package app.timeshift;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import app.data.model.Playlist;

import io.lindstrom.m3u8.model.MasterPlaylist;
import io.lindstrom.m3u8.model.Variant;

import io.lindstrom.m3u8.parser.MasterPlaylistParser;
import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import logging.Logger;

import util.ByteArrayUtils;

import java.util.Comparator;

public class M3uTimeshiftStream extends BaseTimeshiftStream {
    private M3uPlaylistFetcher playlistFetcher;
    /**
     * Set once the probe sees an HLS content type; it selects which readiness check isReady uses.
     */
    private boolean usingPlaylist = false;

    public M3uTimeshiftStream(Context ctx, String outputDir, String fifoPath, Playlist playlist, String streamUrl, int windowSize) {
        super(ctx, outputDir, fifoPath, playlist, streamUrl, windowSize);
    }

    @Override
    public void buildStreamUrl() {}

    // returns the body if the URL answers with an HLS playlist content type, null otherwise or on error
    private String fetchPlaylistText(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                String contentType = response.header("Content-Type");
                // Only these two exact Content-Type values count. A value with extra parameters,
                // or a missing header (its null throws inside the try), leads to a null return.
                if (contentType.equals("application/x-mpegURL") || contentType.equals("application/vnd.apple.mpegurl")) {
                    ResponseBody body = response.body();
                    String text = body.string();
                    body.close();
                    response.close();
                    return text;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // picks the highest ranked variant of the master playlist and returns its absolute URL
    private String resolveVariantUrl(String masterUrl) {
        Request request = new Request.Builder().url(masterUrl).build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                // Example: variants with bandwidths 800000 and 2500000 yield the 2500000 one; a
                // master playlist with no variants gives an empty string.
                Variant best = ((MasterPlaylist) new MasterPlaylistParser(ParsingMode.LENIENT).readPlaylist(body.byteStream()))
                        .variants()
                        .stream()
                        .max(Comparator.comparingLong(Variant::bandwidth))
                        .orElse(null);
                if (best == null) return "";
                String variantUrl = best.uri();
                if (!variantUrl.startsWith("http://") && !variantUrl.startsWith("https://")) {
                    // A relative variant URI replaces the last path segment of the master URL. For
                    // example, 'a/b/master.m3u8' with 'hi.m3u8' becomes 'a/b/hi.m3u8'.
                    String[] split = streamId.split("/");
                    split[split.length - 1] = variantUrl;
                    body.close();
                    response.close();
                    return String.join("/", split);
                }
                return variantUrl;
            }
        } catch (Exception e) {
            Logger.error("M3UTimeshiftLiveStream", e.getMessage());
            Logger.error("M3UTimeshiftLiveStream", ByteArrayUtils.stackTraceToString(e));
        }
        return "";
    }

    // returns true if the text parses as a media playlist
    private boolean isValidPlaylist(String text) {
        try {
            // Any exception from parsing counts as not a media playlist, which sends
            // resolveAndStart down the master-playlist path.
            new MediaPlaylistParser().readPlaylist(text);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void startStream() {
        new Thread(() -> resolveAndStart()).start();
    }

    private void resolveAndStart() {
        // streamUrl must hold the probed URL, or the resolved variant below, before
        // M3uPlaylistFetcher is built, because its constructor derives baseUrl from it.
        streamUrl = getStreamId();
        String playlistText = fetchPlaylistText(getStreamId());
        if (playlistText != null) {
            usingPlaylist = true;
            // not a media playlist, so resolve a variant from the master playlist
            if (!isValidPlaylist(playlistText)) {
                streamUrl = resolveVariantUrl(getStreamId());
                // With no variant to play the stream ends here, rather than polling an empty URL.
                if (streamUrl.isEmpty()) {
                    markFinished();
                    return;
                }
            }
            playlistFetcher = new M3uPlaylistFetcher(context, this);
            new Thread(playlistFetcher).start();
        } else if (createFifo()) {
            new Thread(new TimeshiftStreamDownloader(this)).start();
            startTranscoding();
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
        if (usingPlaylist) {
            return playlistFetcher != null && playlistFetcher.getSegmentQueue() != null
                    ? playlistFetcher.getSegmentQueue().isComplete()
                    : false;
        }
        return ready;
    }

    public M3uPlaylistFetcher getPlaylistFetcher() {
        return this.playlistFetcher;
    }
}
