/*
 * Records a live channel by polling its HLS media playlist, queuing the segments that appeared
 * since the previous poll, downloading them in parallel through XtreamSegment and then appending
 * each in playlist order to one recording file. Each pollPlaylist call is one round, and the
 * processing and finishing flags keep rounds from overlapping or from running once the recording
 * is ending. The server host and playlist URL live in fields here, or in the timeshift stream when
 * one is given. A timed recording that reaches its duration or is stopped is remuxed with FFmpeg
 * on its own thread, reported COMPLETED by event and in the database, and removed from
 * XtreamRecordingManager.
 */
package app.recording;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.zalvilin.databasemanager.TVDatabase;

import com.google.common.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.ByteArrayUtils;
import common.PlayerManager;

import io.lindstrom.m3u8.model.MediaPlaylist;
import io.lindstrom.m3u8.model.MediaSegment;

import app.data.model.Playlist;
import app.data.model.RecordingEntity;

import app.timeshift.LiveTimeshiftStream;

import types.DownloadState;
import types.RecordingState;
import types.RecordingType;

import events.RecordingEvent;

import bus.EventBusHolder;

import logging.Logger;

import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class XtreamRecorder {
    /**
     * One client serves both the cover image request and every playlist fetch.
     */
    private final OkHttpClient httpClient;
    private String taskId;
    private String streamId;
    /**
     * Target length in seconds; it is also the denominator of the progress fraction in
     * reportProgress.
     */
    private double durationSeconds;
    /**
     * Set once the queued duration reaches the target, which makes the same poll finish the
     * recording after appending.
     */
    private boolean durationReached;
    private boolean idle;
    private boolean stopped;
    private String recordingPath;
    private String outputDir;
    private String tempDir;
    private String fileName;
    private String remuxedPath;
    private Context context;
    private String metadataPath;
    private String description;
    private String date;
    private String channelName;
    private String title;
    private String imageUrl;
    private long goodServerTime;
    /**
     * Untimed recordings skip directory, metadata and image setup, never report progress and are
     * never finished by pollPlaylist.
     */
    private boolean isUntimed;
    /**
     * When non-null, the server host, playlist URL and base URL are stored in this stream instead
     * of in this object's fields.
     */
    private LiveTimeshiftStream timeshiftStream;
    private Playlist xtreamAccount;
    private String streamUrl;
    /**
     * True while a poll round runs, so a second call returns at once instead of queuing the same
     * segments twice.
     */
    private boolean processing;
    private boolean finishing;
    /**
     * Segments queued by the current round, cleared after appending; LinkedHashMap insertion order
     * is playlist order, which fixes the append order.
     */
    private LinkedHashMap<String, XtreamSegment> pendingSegments;
    /**
     * Every segment queued since the last reset, keyed by its URI; cleared when the playlist
     * backtracks or the server is switched.
     */
    private LinkedHashMap<String, XtreamSegment> allSegments;
    /**
     * Authority (host and port) of the first accepted playlist; null until a valid poll, or again
     * after a server switch.
     */
    private String serverHost;
    /**
     * Media sequence of the last accepted playlist; null makes the next poll queue the whole
     * window.
     */
    private Long lastMediaSequence;
    /**
     * Passed to the next XtreamSegment created and then cleared, so only the first segment after a
     * reset carries it.
     */
    private boolean resetSequence;
    /**
     * Target duration times segment count of the last accepted playlist, for example 6 × 5 = 30;
     * it is the base of the server-switch threshold in seconds.
     */
    private int expectedSegmentCount;
    /**
     * Sum of durations of queued segments, counted when a segment is queued rather than when its
     * download ends.
     */
    private double downloadedDuration;

    public static EventBus eventBus = EventBusHolder.getInstance();

    /**
     * Only timed recordings create directories, write metadata and fetch the image; every instance
     * registers itself on the shared event bus.
     */
    public XtreamRecorder(Context context, String taskId, String streamId, String title, String outputDir,
                          String fileName, double durationSeconds, String description,
                          String date, String channelName, String imageUrl, boolean isUntimed,
                          LiveTimeshiftStream timeshiftStream, Playlist xtreamAccount) {
        this.httpClient = new OkHttpClient();
        this.context = context;
        this.taskId = taskId;
        this.streamId = streamId;
        this.title = title;
        this.durationSeconds = durationSeconds;
        this.durationReached = false;
        this.idle = false;
        this.stopped = false;
        this.description = description;
        this.date = date;
        this.channelName = channelName;
        this.imageUrl = imageUrl;
        this.isUntimed = isUntimed;
        this.timeshiftStream = timeshiftStream;
        this.lastMediaSequence = null;
        this.resetSequence = false;
        this.expectedSegmentCount = 0;
        this.xtreamAccount = xtreamAccount;
        this.processing = false;
        this.finishing = false;
        this.pendingSegments = new LinkedHashMap<>();
        this.allSegments = new LinkedHashMap<>();
        this.recordingPath = this.outputDir + "/" + this.fileName;

        if (!this.isUntimed) {
            // ensureDirectory returns the path kept as outputDir; the tmp subdirectory is handed
            // to each segment and holds the remuxed copy.
            this.outputDir = ByteArrayUtils.ensureDirectory(outputDir);
            this.tempDir = ByteArrayUtils.ensureDirectory(this.outputDir + "/tmp");
            this.fileName = fileName;
            this.recordingPath = this.outputDir + "/" + this.fileName + ".ts";
            // The remuxed copy is written into tmp with a _muxed suffix and later renamed over the
            // recording.
            this.remuxedPath = this.tempDir + "/" + this.fileName + "_muxed.ts";

            // Must come before the image request, because writeMetadataEntry rereads the file at
            // metadataPath.
            writeMetadataFile();

            if (this.imageUrl != null && ByteArrayUtils.isValidUrl(this.imageUrl)) {
                Request request = new Request.Builder().url(this.imageUrl).build();
                // The fetch is asynchronous; a failure is ignored and the recording simply has no
                // image.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Do nothing
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response bytes are turned into text by ByteArrayUtils.bytesToString
                        // and stored under the "image" key.
                        String base64Image = ByteArrayUtils.bytesToString(response.body().bytes());
                        try {
                            writeMetadataEntry("image", base64Image);
                        } catch (RuntimeException e) {
                            // writeMetadataFile failed earlier: there is no metadata file to add the image to.
                        }
                        response.close();
                    }
                });
            }
        }

        EventBusHolder.getInstance().register(this);
    }

    /**
     * Errors are logged rather than thrown; if one happens before metadataPath is set, it stays
     * null and the later image write fails inside the callback's catch.
     */
    private void writeMetadataFile() {
        try {
            String metadataDir = ByteArrayUtils.ensureDirectory(outputDir + "/metadata/");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            jsonObject.put("date", date);
            jsonObject.put("channelName", channelName);
            // With org.json, putting null removes the key, so "image" only appears once the image
            // fetch stores it.
            jsonObject.put("image", null);
            jsonObject.put("taskId", taskId);

            // The metadata file sits in a metadata subdirectory and is named after the recording
            // with a .metadata.ts ending.
            metadataPath = metadataDir + "/" + fileName + ".metadata.ts";
            new File(metadataPath).createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(metadataPath));
            writer.write(jsonObject.toString());
            writer.close();

        } catch (Exception e) {
            System.out.println(e.getMessage());
            Logger.error("XtreamRecordingPlaylist", e.getMessage());
        }
    }

    /**
     * CLASSIC output picks a .ts stream, any other format an m3u8 playlist; the URL is server,
     * /live/, username, password, then streamId with that extension, for example 42.ts.
     */
    private String buildPlaylistUrl() {
        String extension = xtreamAccount.getOutputFormat().equals("CLASSIC") ? "ts" : "m3u8";
        return xtreamAccount.getServerUrl() + "/live/" + xtreamAccount.getUsername() + "/" + xtreamAccount.getPassword() + "/" + streamId + "." + extension;
    }

    /**
     * Runs on the thread started by finishAsync; setting finishing first makes every later
     * pollPlaylist call return at once.
     */
    private void finishRecording() {
        finishing = true;
        Logger.info("XtreamRecordingPlaylist", title + " - Processing segments is done.");

        Logger.info("XtreamRecordingPlaylist", title + " - Remuxing recording to prevent packet corruption");
        // FFmpegKit.execute blocks until FFmpeg exits; -c copy rewrites the container without
        // re-encoding.
        FFmpegSession session = FFmpegKit.execute("-i \"" + recordingPath + "\" -c copy \"" + remuxedPath + "\"");

        if (ReturnCode.isSuccess(session.getReturnCode())) {
            Logger.info("XtreamRecordingPlaylist", title + " - Remuxing recording is completed");
            Logger.info("XtreamRecordingPlaylist", title + " - Replacing remuxing file with the original file.");
            boolean isPlaying = false;

            PlayerManager playerManager = PlayerManager.getInstance();

            // A file that is being played is switched to the remuxed copy instead of being replaced
            if (playerManager.getFifoPipe() != null && playerManager.getFifoPipe().getPath().equals(recordingPath)) {
                // The player's pipe is pointed at the remuxed copy and the recording file is left
                // in place.
                playerManager.getFifoPipe().setRemuxedPath(remuxedPath);
                isPlaying = true;
                Logger.info("XtreamRecordingPlaylist", title + " - Replacing remuxing file with the original file can't be done because the file is currently playing.");
            }

            if (!isPlaying) {
                Logger.info("XtreamRecordingPlaylist", title + " - Replacing " + recordingPath + " by " + remuxedPath);
                File muxedFile = new File(recordingPath);
                File remuxedFile = new File(remuxedPath);

                // Retries the delete once a second until it succeeds or the file is gone, so this
                // waits as long as the file cannot be deleted.
                while (muxedFile.exists()) {
                    if (muxedFile.delete()) break;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        Logger.error("XtreamRecordingPlaylist", e.getMessage());
                        Logger.error("XtreamRecordingPlaylist", ByteArrayUtils.getStackTrace(e));
                    }
                }
                // The remuxed copy takes over the recording's name once the old file is gone.
                remuxedFile.renameTo(muxedFile);
                Logger.info("XtreamRecordingPlaylist", title + " - Replacing remuxing file with the original file is completed");
            }

        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            Logger.error("XtreamRecordingPlaylist", title + " - Remuxing recording failed");
        } else {
            Logger.error("XtreamRecordingPlaylist", title + " - Remuxing recording failed");
        }

        // COMPLETED is posted whatever the remux result was, with zero progress and remaining
        // time.
        RecordingEvent event = new RecordingEvent(taskId, RecordingType.RECORDING, null, RecordingState.COMPLETED,
                null, 0, 0);
        eventBus.post(event);

        TVDatabase db = TVDatabase.getDatabase(context);
        // A task with no database row is skipped silently.
        RecordingEntity entity = db.getRecordingDao().findByTaskId(taskId);
        if (entity != null) {
            entity.setStatus("COMPLETED");
            db.getRecordingDao().update(entity);
        }
        // Removal comes last, after the event and database update.
        XtreamRecordingManager.getInstance().removeRecording(this);
    }

    /**
     * Runs on an executor thread and calls start on the segment; pollPlaylist waits for all of
     * these before any append.
     */
    private static void downloadSegment(Map.Entry<String, XtreamSegment> entry) {
        XtreamSegment segment = entry.getValue();
        segment.start();
    }

    /**
     * Posts the fraction done and the remaining milliseconds; for example 90 of 300 seconds gives
     * 0.3 and 210000. Both count queued time, not time written to disk.
     */
    private void reportProgress() {
        RecordingEvent event = new RecordingEvent(taskId, RecordingType.RECORDING, null, RecordingState.IN_PROGRESS,
                DownloadState.DOWNLOADING, downloadedDuration / durationSeconds,
                ((durationSeconds - downloadedDuration) * 1000));
        eventBus.post(event);
    }

    /**
     * A separate thread keeps the polling thread from blocking while FFmpeg remuxes.
     */
    private void finishAsync() {
        new Thread(this::finishRecording).start();
    }

    /**
     * Reads the whole metadata file, parses it as JSON, sets one key and rewrites the file; any
     * failure is rethrown as a RuntimeException.
     */
    private void writeMetadataEntry(String key, String value) {
        try (BufferedReader reader = new BufferedReader(new FileReader(metadataPath))) {
            StringBuilder jsonString = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                jsonString.append(line).append(System.lineSeparator());
            }

            JSONObject jsonObject = new JSONObject(jsonString.toString());
            jsonObject.put(key, value);
            BufferedWriter writer = new BufferedWriter(new FileWriter(metadataPath));
            writer.write(jsonObject.toString());
            writer.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches synchronously and parses leniently; a non-successful response or any exception
     * yields a StreamEntry with null playlist and null name.
     */
    public StreamEntry fetchPlaylist(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                ResponseBody body = response.body();

                MediaPlaylist stream = new MediaPlaylistParser(ParsingMode.LENIENT).readPlaylist(body.string());

                body.close();
                response.close();

                // response.request() is the request that produced the response, so after OkHttp
                // follows redirects the name is the final URL, which identifies the serving host.
                StreamEntry streamEntry = new StreamEntry(stream, response.request().url().uri().toURL().toString());
                return streamEntry;
            }
        } catch (Exception e) {
            Logger.error("XtreamRecordingPlaylist", e.getMessage());
            Logger.error("XtreamRecordingPlaylist", ByteArrayUtils.getStackTrace(e));
        }

        return new StreamEntry(null, null);
    }

    public String getTitle() {
        return title;
    }

    /**
     * With a timeshift stream the host comes from its source URL instead of the field.
     */
    public String getServerHost() {
        if (timeshiftStream != null) {
            return timeshiftStream.getSourceUrl();
        }
        return serverHost;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Rebuilds the URL on every call, so without a timeshift stream any streamUrl set through
     * setPlaylistUrl is replaced by the next call.
     */
    public String getPlaylistUrl() {
        if (timeshiftStream != null) {
            timeshiftStream.buildStreamUrl();
            return timeshiftStream.getStreamUrl();
        }
        streamUrl = buildPlaylistUrl();
        return streamUrl;
    }

    public LiveTimeshiftStream getTimeshiftStream() {
        return timeshiftStream;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isDurationReached() {
        return durationReached;
    }

    public boolean isUntimed() {
        return isUntimed;
    }

    /**
     * One round: fetch, check the serving host, pick new segments, download them in parallel,
     * append in order, then finish if a timed recording is done.
     */
    public void pollPlaylist() {
        try {
            if (finishing) {
                return;
            } else if (processing) {
                Logger.info("XtreamRecordingPlaylist", title + " - is already processing");
                return;
            }

            processing = true;

            Logger.info("XtreamRecordingPlaylist", title + " - Fetching playlist");
            StreamEntry streamEntry = fetchPlaylist(this.getPlaylistUrl());
            MediaPlaylist playlist = streamEntry.getStream();
            boolean isValid = false;

            if (playlist != null) {
                Logger.info("XtreamRecordingPlaylist", title + " - MediaPlaylist is valid");

                // The entry's name is the final URL after redirects, so its authority tells which
                // server answered.
                URL currentUrl = new URL(streamEntry.getName());

                // Segments are only taken from the server that served the first playlist
                if (this.getServerHost() == null) {
                    // The first accepted playlist pins the host; the base URL is everything before
                    // the authority plus the authority, which is the scheme and host:port.
                    this.setServerHost(currentUrl.getAuthority());
                    this.setBaseUrl(currentUrl.toString().split(currentUrl.getAuthority())[0] + currentUrl.getAuthority());
                    Logger.info("XtreamRecordingPlaylist", title + " - Initial Server: " + getServerHost());
                    this.setPlaylistUrl(streamEntry.getName());
                    isValid = true;
                } else if (!currentUrl.getAuthority().equals(this.getServerHost())) {
                } else {
                    Logger.info("XtreamRecordingPlaylist", title + " - Good Server");
                    this.setPlaylistUrl(streamEntry.getName());
                    isValid = true;
                    // A good poll ends any run of polls answered by another host.
                    goodServerTime = 0;
                }

                // Reached when a different host answered; the timer starts at the first mismatch
                // of a run and keeps running until a good poll or a switch.
                if (!isValid) {
                    if (goodServerTime == 0) {
                        goodServerTime = System.currentTimeMillis() / 1000;
                    }
                    Logger.info("XtreamRecordingPlaylist", title + " - Not the same server. Initial Server: " + getServerHost() + " - Current Server: " + currentUrl.getAuthority());

                    long timeSinceLastGoodServer = (System.currentTimeMillis() / 1000) - goodServerTime;
                    Logger.info("XtreamRecordingPlaylist", title + " - Last time since good server: " + timeSinceLastGoodServer + " seconds");
                    // Rounded to whole seconds, for example 30 × 0.8 = 24; with an
                    // expectedSegmentCount of 0 the threshold is 0 and the switch happens on the
                    // first mismatch.
                    int threshold = (int) Math.round(expectedSegmentCount * 0.8);

                    if (timeSinceLastGoodServer >= threshold) {
                        goodServerTime = 0;
                        // Clearing the host lets the next poll accept whichever server answers;
                        // dropping the sequence makes it queue that server's whole window.
                        this.setPlaylistUrl(null);
                        this.setServerHost(null);
                        Logger.info("XtreamRecordingPlaylist", title + " - Not able to get the same server since last " + threshold + " seconds. Will continue with a new server");
                        allSegments.clear();
                        resetSequence = true;
                        lastMediaSequence = null;
                    }
                } else {
                    // For example a target duration of 6 with 5 listed segments gives 30.
                    expectedSegmentCount = playlist.targetDuration() * playlist.mediaSegments().size();

                    // A lower sequence means the playlist restarted, so history is dropped and the
                    // whole current window is queued below.
                    if (lastMediaSequence != null && playlist.mediaSequence() < lastMediaSequence) {
                        Logger.info("XtreamRecordingPlaylist", title + " - Playlist has backtracked");
                        allSegments.clear();
                        resetSequence = true;
                        lastMediaSequence = null;
                    }

                    // With no last sequence, on the first poll or after a reset, every listed
                    // segment is queued.
                    List<MediaSegment> initialSegments = playlist.mediaSegments();

                    // Only the segments added since the last poll are taken, at most 6
                    if (lastMediaSequence != null) {
                        // The sequence difference is the number of new segments, capped at 6, and
                        // they are taken from the end of the list. For example, a last sequence of
                        // 100 and a current one of 103 takes the final 3 segments. An unchanged
                        // sequence gives an empty list.
                        // A jump past the whole window takes the whole window.
                        int skipCount = Math.min((int) (playlist.mediaSequence() - lastMediaSequence), Math.min(6, playlist.mediaSegments().size()));
                        // Backtracking was handled above, so the sequence difference is never
                        // negative here.
                        initialSegments = playlist.mediaSegments().subList(playlist.mediaSegments().size() - skipCount, playlist.mediaSegments().size());

                        // Returning here bypasses the flag reset at the end, so processing is
                        // cleared first; lastMediaSequence stays as it was.
                        if (initialSegments.size() == 0) {
                            processing = false;
                            return;
                        }
                    }

                    for (MediaSegment segment : initialSegments) {
                        String segmentName = segment.uri();
                        URI currentPlaylistUri = null;

                        try {
                            // Segment URIs are resolved against the playlist's final URL, so
                            // relative names go to the same server that served the playlist.
                            currentPlaylistUri = new URI(streamEntry.getName());
                        } catch (URISyntaxException e) {
                            Logger.error("XtreamRecordingPlaylist", e.getMessage());
                            Logger.error("XtreamRecordingPlaylist", ByteArrayUtils.getStackTrace(e));
                        }

                        // Only the first segment created after a reset receives resetSequence as
                        // true.
                        XtreamSegment xtreamSegment = new XtreamSegment(segmentName, title, segment.duration(),
                                currentPlaylistUri.resolve(segment.uri()).toString(), tempDir, recordingPath, this, resetSequence);

                        resetSequence = false;
                        // Duration is counted at queue time, which is what the duration check and
                        // progress use.
                        downloadedDuration += segment.duration();
                        allSegments.put(segmentName, xtreamSegment);
                        pendingSegments.put(segmentName, xtreamSegment);

                        Logger.info("XtreamRecordingPlaylist", title + " - Adding segment " + segmentName + " to queue");

                        // Timed recordings stop queuing at the target, so later segments in this
                        // window are never recorded.
                        if (!isUntimed && downloadedDuration >= durationSeconds) {
                            durationReached = true;
                            break;
                        }
                    }

                    // Stored even when the loop broke early, so the next poll counts new segments
                    // from this playlist's sequence.
                    lastMediaSequence = playlist.mediaSequence();
                    Logger.info("XtreamRecordingPlaylist", title + " - Last Media Sequence = " + lastMediaSequence);

                    int pendingSegmentsCount = pendingSegments.size();

                    if (pendingSegmentsCount > 0) {
                        // One thread per pending segment so every download runs at once; the pool
                        // is shut down and awaited without a practical timeout, so the round
                        // blocks until all finish.
                        ExecutorService executor = Executors.newFixedThreadPool(pendingSegmentsCount);

                        for (Map.Entry<String, XtreamSegment> entry : pendingSegments.entrySet()) {
                            executor.submit(() -> downloadSegment(entry));
                        }

                        executor.shutdown();

                        try {
                            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        } catch (InterruptedException e) {
                            Logger.error("XtreamRecordingPlaylist", e.getMessage());
                            Logger.error("XtreamRecordingPlaylist", ByteArrayUtils.getStackTrace(e));
                            Thread.currentThread().interrupt();
                        }

                        for (Map.Entry<String, XtreamSegment> segmentEntry : pendingSegments.entrySet()) {
                            XtreamSegment segment = segmentEntry.getValue();
                            // Appends follow insertion order; the first segment whose append
                            // returns false stops the appends, and the rest are dropped by the
                            // clear below.
                            if (!segment.append()) {
                                break;
                            }
                            if (!isUntimed) {
                                reportProgress();
                            }
                        }

                        pendingSegments.clear();

                        // stopped is only checked here, so a stop takes effect on a round that
                        // appended new segments.
                        if ((durationReached || stopped) && !isUntimed) {
                            finishAsync();
                        }
                    }
                }
            }
            // Reset on the normal path and in the catch, so a failed round does not block the next
            // one.
            processing = false;
        } catch (Exception e) {
            Logger.error("XtreamRecordingPlaylist", e.getMessage());
            Logger.error("XtreamRecordingPlaylist", ByteArrayUtils.getStackTrace(e));
            processing = false;
        }
    }

    /**
     * Read only by pollPlaylist, after a round that queued segments.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Passing null clears the URL in the timeshift stream or in the field.
     */
    public void setPlaylistUrl(String url) {
        if (this.timeshiftStream != null) {
            this.timeshiftStream.setStreamUrl(url);
        } else {
            streamUrl = url;
        }
    }

    /**
     * Stored in the timeshift stream's source URL when there is one; null clears the pinned host.
     */
    public void setServerHost(String host) {
        if (this.timeshiftStream != null) {
            this.timeshiftStream.setSourceUrl(host);
        } else {
            this.serverHost = host;
        }
    }

    /**
     * This only has an effect with a timeshift stream, which keeps the base URL itself.
     */
    public void setBaseUrl(String baseUrl) {
        if (this.timeshiftStream != null) {
            this.timeshiftStream.setBaseUrl(baseUrl);
        }
    }
}
