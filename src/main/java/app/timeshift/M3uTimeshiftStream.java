package app.timeshift;

import android.content.Context;

import d9.a0_2;
import d9.c0_2;
import d9.d0_2;
import d9.y_2;

import app.data.model.Playlist;

import e7.l_2;
import e7.t0_2;

import media.playlist.attributes.i_2;
import media.playlist.attributes.t_2;

import logging.Logger;

import util.ByteArrayUtils;

import java.util.Comparator;

/**
 * Plays an M3U source through M3uPlaylistFetcher when the URL answers with an HLS playlist.
 * Otherwise it uses a FIFO fed by TimeshiftStreamDownloader and read by startTranscoding.
 */
public class M3uTimeshiftStream extends BaseTimeshiftStream {
    private M3uPlaylistFetcher playlistFetcher;
    private boolean usingPlaylist = false;

    public M3uTimeshiftStream(Context ctx, String id, String title, Playlist playlist, String streamUrl, int windowSize) {
        super(ctx, id, title, playlist, streamUrl, windowSize);
    }

    /**
     * streamUrl is set once in resolveAndStart, so per-poll rebuilds by the fetchers leave it
     * unchanged.
     */
    @Override
    public void buildStreamUrl() {}

    // returns the body if the URL answers with an HLS playlist content type, null otherwise or on error
    private String fetchPlaylistText(String url) {
        try {
            c0_2 response = new y_2().a(new a0_2.a_2().o(url).b()).F();
            if (response.A0()) {
                String contentType = response.v0("Content-Type");
                // The type must match one of these strings exactly, so a header with parameters
                // such as "; charset=" is not treated as a playlist.
                if (contentType.equals("application/x-mpegURL") || contentType.equals("application/vnd.apple.mpegurl")) {
                    d0_2 body = response.m();
                    String text = body.j0();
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
        try {
            a0_2 request = new a0_2.a_2().o(masterUrl).b();
            c0_2 response = httpClient.a(request).F();
            if (response.A0()) {
                d0_2 body = response.m();
                t0_2 best = ((l_2) new i_2(t_2.d).g(body.m()))
                        .d()
                        .stream()
                        .max(Comparator.comparingLong(t0_2::b))
                        .orElse(null);
                // An empty variant list gives "", as do a non-success reply and any exception.
                if (best == null) return "";
                String variantUrl = best.a();
                if (!variantUrl.startsWith("http://") && !variantUrl.startsWith("https://")) {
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
            new f7.n_2().h(text);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void startStream() {
        // Resolution makes network requests, so it runs on its own thread and startStream returns
        // at once.
        new Thread(() -> resolveAndStart()).start();
    }

    private void resolveAndStart() {
        streamUrl = getStreamId();
        String playlistText = fetchPlaylistText(getStreamId());
        if (playlistText != null) {
            // usingPlaylist is set before playlistFetcher exists, which is why isReady checks for
            // null.
            usingPlaylist = true;
            // not a media playlist, so resolve a variant from the master playlist
            if (!isValidPlaylist(playlistText)) {
                streamUrl = resolveVariantUrl(getStreamId());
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
        // Only raises the flag; the fetcher or downloader threads act on it at their next check.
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
