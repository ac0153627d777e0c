package recording;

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

import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import java.io.IOException;
import java.net.URL;

import logging.Logger;

import app.recording.ModernRecorder;
import app.recording.RecordingSegment;

/**
 * Polls the stream playlist about once per second and registers new segments in the recorder's
 * maps. The RecordingSegmentThread started in the constructor downloads those segments and appends
 * them to the output file.
 */
public class RecordingPlaylistThread implements Runnable {
    private Context context;
    private ModernRecorder recording;
    private Thread thread;
    private OkHttpClient httpClient;
    private boolean fetching;
    private Long lastSequence;
    private long lastGoodServerTime;
    private int playlistDuration;
    private int targetDuration;

    public RecordingPlaylistThread(Context context, ModernRecorder recording) {
        this.context = context;
        this.recording = recording;
        this.httpClient = new OkHttpClient();
        // The segment thread starts as soon as this object is built, before run() is called on it.
        this.thread = new Thread(new RecordingSegmentThread(context, this.recording));
        this.thread.start();
        this.fetching = false;
        this.lastGoodServerTime = 0;
        this.lastSequence = null;
        this.playlistDuration = 0;
        this.targetDuration = 0;
    }

    /**
     * The request is enqueued and handled in a callback, so the loop in run() can start another
     * request before an earlier callback has finished. The fetching flag keeps two callbacks from
     * scanning segments at the same time.
     */
    private void fetchPlaylist() {

        // A null stream URL means a fresh stream must be requested. Both failure paths below set
        // it to null.
        if (recording.getStreamUrl() == null) {
            recording.getRecording().resolveStreamUrl();
        }
        Request request = new Request.Builder()
                .url(recording.getStreamUrl())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("RecordingPlaylistThread", e.getMessage());
                Logger.error("RecordingPlaylistThread", ByteArrayUtils.toStackTrace(e));

                // This will clear the server URL. This way when fetchPlaylist() is invoked again
                // it will be invoked the refreshStream method
                recording.setStreamUrl(null);
                Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Server URL invalidated 407");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(recording.isStopped()) {
                    response.close();
                    return;
                }

                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // This will clear the server URL. This way when fetchPlaylist() is invoked again
                        // it will be invoked the refreshStream method
                        recording.setStreamUrl(null);
                        body.close();
                        response.close();
                        Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Server URL invalidated " + response.code());
                        return;
                    }

                    // Only the authority of the URL that produced this response is compared
                    // against the recorded server.
                    URL url = new URL(response.request().url().uri().toURL().toString());
                    boolean isSameServer = false;

                    // Set the server for the first time
                    if(recording.getPlaylistUrl()==null) {
                        recording.setPlaylistUrl(url.getAuthority());
                        recording.setKeyUrl(url.toString().split(url.getAuthority())[0] + url.getAuthority());
                        Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Initial Server: " + recording.getPlaylistUrl());
                        recording.setStreamUrl(response.request().url().uri().toURL().toString());
                        isSameServer = true;
                    }
                    // Got same server as before
                    else if(url.getAuthority().equals(recording.getPlaylistUrl())) {
                        Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Good Server");
                        recording.setStreamUrl(response.request().url().uri().toURL().toString());
                        isSameServer = true;
                    }

                    if(isSameServer) {
                        // A response from the recorded server resets the clock used to decide when
                        // to switch servers.
                        lastGoodServerTime = 0;

                        MediaPlaylist playlist = new MediaPlaylistParser(ParsingMode.LENIENT).readPlaylist(body.byteStream());

                        // Fetching stops once the progress reaches the recording duration
                        if (recording.getProgress() >= recording.getDuration()) {
                            Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Fetching playlist segments is completed.");
                            recording.setStopped(true);
                            body.close();
                            response.close();
                            return;
                        }

                        // Segment scanning synchronization
                        // We need to process fetching playlist one at the time
                        if (fetching) {
                            body.close();
                            response.close();
                            return;
                        }
                        fetching = true;

                        /**
                         * Adjusting playlistDuration and targetDuration
                         */
                        targetDuration = playlist.targetDuration();
                        // This estimates the playlist window from the target duration. For
                        // example, a 6 s target with 5 segments gives 30 s, and that value drives
                        // the server-switch timeout below.
                        playlistDuration = targetDuration * playlist.mediaSegments().size();

                        /***
                         * Backtracking
                         */
                        if (lastSequence != null) {
                            // Backtrack when the media sequence number goes back
                            if (playlist.mediaSequence() < lastSequence) {

                                // The playlist has been reset. The duration is extended by the target duration
                                // to account for the change in the timeline.

                                Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Playlist backtrack detected. Clearing segments to continue");


                                /**
                                 * We need to make sure pending segments are appended before clearing failed segments.
                                 */
                                Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Waiting that all current pending segments to be appended before continue.");
                                // Blocks this callback, polling every second, until the segment
                                // thread empties the pending map. The segment thread removes both
                                // appended and discarded segments.
                                while(recording.getDownloadedSegments().size()!= 0) {
                                    Thread.sleep(1000);
                                }

                                /**
                                 * We need to clear failed segments because new segments that have the same segment name as known segments would otherwise be skipped.
                                 */
                                recording.getFailedSegments().clear();
                                lastSequence = null;
                                // Extends the recording duration by one target duration, e.g. 3600
                                // + 6 = 3606.
                                recording.setDuration(recording.getDuration() + targetDuration);
                            }
                        }

                        // Known segments are skipped, a segment that is not available yet is retried in the next iteration
                        for (MediaSegment segment : playlist.mediaSegments()) {
                            String key = segment.uri();
                            if (recording.getFailedSegments().containsKey(key)) continue;
                            recording.getFailedSegments().put(key, null);

                            // This is the segment most recently appended by the segment thread, or
                            // null if nothing has been appended yet.
                            RecordingSegment previousToCurrent = recording.getNextSegment();

                            RecordingSegment thisSegment = new RecordingSegment(
                                    key,
                                    response.request().url().resolve(segment.uri()).toString(),
                                    segment.duration(),
                                    null,
                                    null,
                            null,
                            null,
                            previousToCurrent
                            );

                            // An unavailable segment gives up its claim, and the scan stops at it.
                            // Later segments are therefore not queued ahead of it, and the next
                            // poll retries from this one.
                            if(!thisSegment.isAvailable()) {
                                recording.getFailedSegments().remove(key);
                                Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Playlist segment " + key + " is not valid. We will retry until it's valid");
                                break;
                            }

                            /**
                             * Segment was available and ready to be processed
                             */

                            /**
                             * Link the new segment to the previous one
                             */
                            if(previousToCurrent != null) {
                                // Links the most recently appended segment to the new one through
                                // setPrevious.
                                previousToCurrent.setPrevious(thisSegment);
                            }

                            // This is the initial segment
                            else {
                                recording.setLastSegment(thisSegment);
                            }

                            recording.setCurrentSegment(thisSegment);

                            /**
                             * Contains every known segment of the playlist.
                             * This map is only cleared on backtracking or when switching servers
                             */
                            recording.getFailedSegments().put(String.valueOf(key), thisSegment);

                            /**
                             * Contains segments pending to be downloaded.
                             * This map will be flushed when segments are appended to the output file
                             */
                            recording.getDownloadedSegments().put(String.valueOf(key), thisSegment);
                            // Progress adds up the durations of queued segments. The completion
                            // check above compares it with the recording duration.
                            recording.setProgress(recording.getProgress() + thisSegment.getDuration());

                            Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Adding segment " + key + " to the playlist.");

                        }
                        // The sequence is stored only after a full scan. Early returns leave the
                        // previous value in place.
                        lastSequence = playlist.mediaSequence();
                        fetching = false;
                    }
                    else {

                        // The clock starts at the first response from a different server and stays
                        // running until the recorded server answers again.
                        if(lastGoodServerTime == 0) {
                            lastGoodServerTime = (System.currentTimeMillis() / 1000L);
                        }
                        Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Not the same server. Initial Server: " + recording.getPlaylistUrl() + " - Current Server: " + url.getAuthority());
                        long elapsedTime = (System.currentTimeMillis() / 1000L) - lastGoodServerTime;
                        Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Last time since good server: " + elapsedTime + " seconds");

                        // This gives 80% of the estimated playlist window, in seconds. For
                        // example, a 30 s window gives a 24 s timeout.
                        int timeoutTime = (int)Math.round(playlistDuration * .80);

                        /**
                         * We will give 80% of the playlist duration to try to get the same server.
                         * We need to make sure its pending playlist segments are completed before going into the new server
                         */
                        if(elapsedTime >= timeoutTime) {
                            // Clearing both URLs makes the next fetch refresh the stream and adopt
                            // whichever server answers as the new recorded server.
                            recording.setDuration(recording.getDuration() + targetDuration);
                            lastGoodServerTime = 0;
                            recording.setStreamUrl(null);
                            recording.setPlaylistUrl(null);

                            Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Not able to get the same server since last " + timeoutTime +" seconds. Will continue with a new server");

                            /**
                             * Here we need to make sure current pending segments are appended before receive fetching from the new server.
                             */
                            Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Waiting that pending segments are processed before continue with the new server.");
                            while(recording.getDownloadedSegments().size()!= 0) {
                                Thread.sleep(1000);
                            }

                            // We will clear all failed segments because these new segments from the new server could have the same segments id
                            recording.getFailedSegments().clear();
                        }
                    }
                } catch (InterruptedException | RuntimeException e) {
                    Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Unexpected error");
                    e.printStackTrace();
                    // A scan cut short must not keep later callbacks from scanning.
                    fetching = false;
                }
                // Runs after the normal path, an interrupted wait or an error. The body has already
                // been closed by try-with-resources.
                response.close();
            }


        });
    }

    @Override
    public void run() {

        // Each pass only enqueues a request. Exceptions are logged and the loop continues, so only
        // the stopped flag ends it.
        while (true) {
            try {
                if (recording.isStopped()) {
                    break;
                }

                fetchPlaylist();

                // Sleep to pace processing recording
                Thread.sleep(1000);
            } catch (Exception e) {
                Logger.error("RecordingPlaylistThread", e.getMessage());
                Logger.error("RecordingPlaylistThread", ByteArrayUtils.toStackTrace(e));
                e.printStackTrace();
            }
        }

        Logger.info("RecordingPlaylistThread", recording.getRecording().getName() + " - Fetching playlist segments is done.");
    }
}
