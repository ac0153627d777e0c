/*
 * Records one HLS stream by repeated polling. Each pollPlaylist pass gets or reuses a stream URL
 * through RtcApi, picks the highest-bandwidth variant, reads its media playlist and the first
 * segment's key and IV, and queues unseen segments as RTCRecordingSegment objects. Queued segments
 * download in concurrent batches of up to ten and are then appended one by one in playlist order.
 * Live segments go into the HlsCachePlaylist of the session or config, while other segments are
 * decrypted into a .ts file beside a JSON metadata file. A non-live recording ends when queued
 * duration reaches targetDuration, after one pass when config is set, or on a stop request; it is
 * then marked completed and handed to RecordingManager for removal.
 */
package app.recording;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import com.google.common.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import util.ByteArrayUtils;
import util.RtcApi;

import io.lindstrom.m3u8.model.MasterPlaylist;
import io.lindstrom.m3u8.model.MediaPlaylist;
import io.lindstrom.m3u8.model.MediaSegment;
import io.lindstrom.m3u8.model.SegmentKey;
import io.lindstrom.m3u8.model.Variant;

import types.DownloadState;
import types.RecordingState;
import types.RecordingType;

import events.RecordingEvent;

import bus.EventBusHolder;

import logging.Logger;

import io.lindstrom.m3u8.parser.MasterPlaylistParser;
import io.lindstrom.m3u8.parser.MediaPlaylistParser;
import io.lindstrom.m3u8.parser.ParsingMode;

import app.data.model.RecordingEntity;
import app.timeshift.ModernLiveStream;
import xtream.catchup.CatchupStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.json.JSONObject;

public class RTCRecordingPlaylist {
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Shared bus from EventBusHolder; progress and COMPLETED events for this task are posted here,
     * and the constructor registers this instance through the same holder.
     */
    public static EventBus eventBus = EventBusHolder.getInstance();
    /**
     * Seconds of media to record. pollPlaylist compares it with downloadedDuration to stop
     * queuing, and postProgress turns the gap into milliseconds, so both use the seconds that
     * segment durations use.
     */
    private double targetDuration;
    /**
     * Sum of the durations of every segment queued so far, added when a segment is queued rather
     * than when it is written.
     */
    private double downloadedDuration;
    private String streamId;
    private String channelId;
    private String regionId;
    private String profileId;
    private String clientId;
    private String deviceId;
    private String clientSecret;
    private String tempDir;
    private String baseDir;
    private String sourceId;
    private String playlistUrl;
    private long startTime;
    private String title;
    private String taskId;
    /**
     * URI of the most recently queued segment; later passes look for it in the new playlist to
     * find where new segments start.
     */
    private String lastSegmentKey;
    private String description;
    private String date;
    private String channelName;
    private String imageUrl;
    private String metadataPath;
    private Context context;
    private String fileName;
    /**
     * Sent with every variant, playlist and key request made here; RTCRecordingSegment builds the
     * same set for its own requests.
     */
    private HashMap<String, String> headers;
    /**
     * Segments queued in the current pass, keyed by segment URI in playlist order; emptied after
     * the pass's batches run.
     */
    private LinkedHashMap<String, RTCRecordingSegment> queuedSegments;
    /**
     * Every segment ever queued, keyed by URI. It is never cleared, so a segment is queued at most
     * once even if its download or append fails.
     */
    private LinkedHashMap<String, RTCRecordingSegment> seenSegments;
    private LinkedHashMap<String, RTCRecordingSegment> pendingSegments;
    private ModernLiveStream session;
    private CatchupStream config;
    /**
     * Set through setStopRequested; segments check it before downloading and before appending, and
     * pollPlaylist completes a non-live recording when it sees it.
     */
    private boolean stopRequested;
    private boolean finished;
    private boolean paused;
    private boolean live;

    /**
     * Stores the recording parameters and starts the clock used to size the first pass. baseDir,
     * tempDir and fileName are assigned only when both session and config are null.
     */
    public RTCRecordingPlaylist(
            Context context,
            String taskId,
            String clientId,
            String clientSecret,
            String deviceId,
            String streamId,
            String channelId,
            String regionId,
            String profileId,
            String sourceId,
            String title,
            String baseDir,
            String fileName,
            double targetDuration,
            String description,
            String date,
            String channelName,
            String imageUrl,
            boolean live,
            ModernLiveStream session,
            CatchupStream config
    ) {
        this.context = context;
        this.taskId = taskId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.deviceId = deviceId;
        this.streamId = streamId;
        this.channelId = channelId;
        this.regionId = regionId;
        this.profileId = profileId;
        this.sourceId = sourceId;
        this.title = title;
        this.targetDuration = targetDuration;
        this.finished = false;
        this.paused = false;
        this.stopRequested = false;
        this.description = description;
        this.date = date;
        this.channelName = channelName;
        this.imageUrl = imageUrl;
        this.live = live;
        this.session = session;
        this.config = config;
        this.startTime = System.currentTimeMillis();
        this.headers = new HashMap<>();
        this.headers.put("viewport-width", "1920");
        this.headers.put("width", "67357351696092083");
        this.headers.put("referer", "https://app.streamhost.example/");
        this.pendingSegments = new LinkedHashMap<>();
        this.queuedSegments = new LinkedHashMap<>();
        this.seenSegments = new LinkedHashMap<>();
        // Only this case creates the output and tmp directories, the metadata file and the
        // thumbnail fetch.
        if (session == null && config == null) {
            this.baseDir = ByteArrayUtils.ensureDirectory(baseDir);
            this.tempDir = ByteArrayUtils.ensureDirectory(this.baseDir + "/tmp");
            // fileName must be set before createMetadataFile, which builds the metadata path from
            // it and from this.baseDir.
            this.fileName = fileName;
            createMetadataFile();
            // The image download is asynchronous: the constructor returns at once, and a failed
            // request leaves the metadata without an image.
            if (imageUrl != null && ByteArrayUtils.isValidUrl(imageUrl)) {
                Request request = new Request.Builder().url(imageUrl).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The whole response body is encoded as Base64 text and stored in the
                        // metadata under the image key.
                        String image = ByteArrayUtils.toBase64(response.body().byteStream());
                        try {
                            writeMetadataField("image", image);
                        } catch (RuntimeException e) {
                            // createMetadataFile failed earlier: there is no metadata file to add the image to.
                        }
                        response.close();
                    }
                });
            }
        }
        EventBusHolder.getInstance().register(this);
    }

    /**
     * Updates one top-level key of the JSON metadata file by reading the whole file, changing the
     * key and writing it back. Any failure, including a null metadataPath or unparsable JSON, is
     * rethrown as RuntimeException, which the image callback catches.
     */
    private void writeMetadataField(
            String key,
            String value
    ) {
        try (BufferedReader reader = new BufferedReader(new FileReader(metadataPath))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append(System.lineSeparator());
            }
            JSONObject metadataObject = new JSONObject(content.toString());
            metadataObject.put(key, value);
            // FileWriter truncates the file on open, so the content must already be fully read
            // into memory at this point.
            BufferedWriter writer = new BufferedWriter(new FileWriter(metadataPath));
            writer.write(metadataObject.toString());
            writer.close();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Posts a COMPLETED event with zero progress values, then sets the stored row for this taskId
     * to COMPLETED; when no row exists only the event is sent. The database call runs on the
     * caller's thread.
     */
    private void markCompleted() {
        RecordingEvent recordingEvent = new RecordingEvent(
                taskId,
                RecordingType.RECORDING,
                null,
                RecordingState.COMPLETED,
                null,
                0.0,
                0.0
        );
        eventBus.post(recordingEvent);
        TVDatabase database = TVDatabase.getDatabase(context);
        RecordingEntity recordingEntity = database.getRecordingDao().findByTaskId(taskId);
        if (recordingEntity != null) {
            recordingEntity.setStatus("COMPLETED");
            database.getRecordingDao().update(recordingEntity);
        }
    }

    /**
     * Splits the map's entries, in insertion order, into lists of at most chunkSize. For 23
     * entries and a chunk size of 10 the result is lists of 10, 10 and 3; an empty map gives an
     * empty list.
     */
    private List<List<Map.Entry<String, RTCRecordingSegment>>> partition(
            LinkedHashMap<String, RTCRecordingSegment> inputMap,
            int chunkSize
    ) {
        List<List<Map.Entry<String, RTCRecordingSegment>>> partitions = new ArrayList<>();
        List<Map.Entry<String, RTCRecordingSegment>> currentPartition = new ArrayList<>(chunkSize);
        for (Map.Entry<String, RTCRecordingSegment> entry : inputMap.entrySet()) {
            currentPartition.add(entry);
            if (currentPartition.size() == chunkSize) {
                // A copy is stored because currentPartition is cleared and reused for the next
                // chunk; the final partial chunk is added as is since nothing reuses it
                // afterwards.
                partitions.add(new ArrayList<>(currentPartition));
                currentPartition.clear();
            }
        }
        if (!currentPartition.isEmpty()) {
            partitions.add(currentPartition);
        }
        return partitions;
    }

    /**
     * Writes the initial JSON metadata to baseDir/metadata/<fileName>.metadata.ts. Errors are
     * printed and logged, not thrown, so a failed write leaves the recording running without
     * metadata.
     */
    private void createMetadataFile() {
        try {
            String metadataDir = ByteArrayUtils.ensureDirectory(this.baseDir + "/metadata/");
            JSONObject metadataObject = new JSONObject();
            metadataObject.put("title", title);
            metadataObject.put("description", description);
            metadataObject.put("date", date);
            metadataObject.put("channelName", channelName);
            // org.json removes a key put with a null value, so the file has no image field until
            // the thumbnail callback adds one.
            metadataObject.put("image", null);
            metadataObject.put("taskId", taskId);
            // metadataPath is set only after the directory call and JSON building succeed; an
            // earlier exception leaves it null, and writeMetadataField then fails.
            metadataPath = metadataDir + "/" + this.fileName + ".metadata.ts";
            File file = new File(metadataPath);
            file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(metadataPath));
            writer.write(metadataObject.toString());
            writer.close();
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
            Logger.error("RTCRecordingPlaylist", exception.getMessage());
        }
    }

    // Null when no stream URL is obtained: the next poll asks again.
    private String fetchProviderUrl() {
        try {
            // Two calls: the session request yields a providerUrl, which is then asked for this
            // stream's URL, including sourceId. Any exception is logged and turned into null.
            JSObject session = RtcApi.requestSession(this.clientId, this.clientSecret, this.deviceId);
            if (session.getBool("success")) {
                JSObject data = RtcApi.fetchStreamUrl(
                        session.getString("providerUrl"),
                        this.streamId,
                        this.channelId,
                        this.regionId,
                        this.profileId,
                        this.sourceId
                );
                if (data.getBool("success")) {
                    return data.getString("url");
                }
            }
        } catch (Exception exception) {
            Logger.error("RTCRecordingPlaylist", exception.getMessage());
            Logger.error("RTCRecordingPlaylist", ByteArrayUtils.stackTraceToString(exception));
        }
        return null;
    }

    /**
     * Sends a GET with the shared headers and returns the body text after ByteArrayUtils.sanitize,
     * or null for a non-success status. IOExceptions from the call propagate to the caller.
     */
    private String fetchBody(String url) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        Request request = builder.build();
        Response response = httpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            String result = ByteArrayUtils.sanitize(body.string());
            body.close();
            response.close();
            return result;
        }
        return null;
    }

    // Fetches the key referenced by the first segment's key URI.
    private String fetchKey(
            String uri,
            MediaPlaylist playlist
    ) {
        try {
            // The key URI is resolved against the playlist URL, so a relative key k.key next to
            // .../live/index.m3u8 becomes .../live/k.key. The body comes back as text that
            // RTCRecordingSegment hex-decodes. Any exception, including an empty playlist or a
            // segment without a key, yields null.
            URI playlistUri = new URI(uri);
            SegmentKey segmentKey = playlist.mediaSegments().get(0).segmentKey().get();
            if (segmentKey != null && segmentKey.uri().get() != null) {
                URI segmentUri = playlistUri.resolve(segmentKey.uri().get());
                return fetchBody(segmentUri.toString());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // Returns the first segment key's IV without its "0x" prefix.
    private String extractIvHex(MediaPlaylist playlist) {
        try {
            // Only the first segment is consulted; every segment queued in the same pass gets this
            // IV and the key from fetchKey. An empty playlist or a missing key or IV yields null.
            SegmentKey segmentKey = playlist.mediaSegments().get(0).segmentKey().get();
            if (segmentKey != null && segmentKey.iv().get() != null) {
                return segmentKey.iv().get().replace("0x", "");
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // Null when no stream URL is obtained: the next poll asks again.
    private String fetchPlaybackUrl() {
        // Same two steps as fetchProviderUrl but without sourceId, and exceptions from RtcApi are
        // not caught here, so they propagate to pollPlaylist.
        JSObject session = RtcApi.requestSession(this.clientId, this.clientSecret, this.deviceId);
        if (session.getBool("success")) {
            JSObject url = RtcApi.fetchStreamUrl(
                    session.getString("providerUrl"),
                    this.streamId,
                    this.channelId,
                    this.regionId,
                    this.profileId
            );
            if (url.getBool("success")) {
                return url.getString("url");
            }
        }
        return null;
    }

    // Resolves the highest-bandwidth variant against the master playlist URL.
    private String resolveVariantUrl(String url) {
        // The result is null for a null input, a failed request or an exception, and an empty
        // string when the master lists no variants.
        String parts;
        if (url == null) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            Request request = builder.build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                MasterPlaylistParser parser = new MasterPlaylistParser(ParsingMode.LENIENT);
                MasterPlaylist playlist = parser.readPlaylist(body.byteStream());
                // With variants of bandwidth 800000, 2500000 and 5000000, the 5000000 one is
                // chosen and its URI is resolved against the master URL.
                Variant variant = playlist.variants()
                        .stream()
                        .max(Comparator.comparingLong(Variant::bandwidth))
                        .orElse(null);
                if (variant == null) {
                    return "";
                }
                String variantUri = variant.uri();
                parts = URI.create(url).resolve(variantUri).toString();
                body.close();
                response.close();
                return parts;
            }
        } catch (Exception exception) {
            Logger.error(
                    "RTCRecordingPlaylist",
                    exception.getMessage()
            );
            Logger.error(
                    "RTCRecordingPlaylist",
                    ByteArrayUtils.stackTraceToString(exception)
            );
        }
        return null;
    }

    private boolean matchesLastSegment(
            MediaPlaylist playlist,
            int index
    ) {
        // Compares the raw URI string as written in the playlist, the same form used as the
        // seenSegments key.
        return playlist.mediaSegments().get(index).uri().equals(lastSegmentKey);
    }

    /**
     * Starts one thread per segment, so all downloads in the batch run at once, and waits for all
     * of them. Appends then run one at a time in batch order, so output order follows playlist
     * order whichever download ends first. Append is tried whatever the download returned; the
     * first append that returns false stops the rest of this batch.
     */
    private void downloadBatch(List<Map.Entry<String, RTCRecordingSegment>> batch) {
        ExecutorService executor = Executors.newFixedThreadPool(batch.size());
        for (Map.Entry<String, RTCRecordingSegment> entry : batch) {
            executor.submit(() -> entry.getValue().downloadIfNotStopped());
        }
        executor.shutdown();
        try {
            // Long.MAX_VALUE nanoseconds is about 292 years, so this waits for every download. If
            // interrupted, the flag is restored and appending starts anyway.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        for (Map.Entry<String, RTCRecordingSegment> entry : batch) {
            boolean appended = entry.getValue().append();
            if (!appended) {
                break;
            }
            if (!this.live) {
                // Progress events are posted only for non-live recordings, once per appended
                // segment.
                this.postProgress();
            }
        }
    }

    /**
     * Reports progress as a fraction and remaining time in milliseconds: a 3600-second target with
     * 900 seconds queued gives 0.25 and 2,700,000. downloadedDuration already holds the whole
     * pass's queue, so every event in one pass carries the same numbers, and an overshooting last
     * segment gives a value above 1 and a negative remainder.
     */
    private void postProgress() {
        RecordingEvent event = new RecordingEvent(
                taskId,
                RecordingType.RECORDING,
                null,
                RecordingState.IN_PROGRESS,
                DownloadState.DOWNLOADING,
                this.downloadedDuration / this.targetDuration,
                1000 * (this.targetDuration - this.downloadedDuration)
        );
        eventBus.post(event);
    }

    public MediaPlaylist fetchPlaylist(String url) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            Request request = builder.build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                // Parsed with the media parser's default mode, unlike the lenient master playlist
                // parse; any failure is logged and gives null.
                MediaPlaylist playlist = new MediaPlaylistParser().readPlaylist(body.byteStream());
                body.close();
                response.close();
                return playlist;
            }
        } catch (Exception exception) {
            Logger.error("RTCRecordingPlaylist", exception.getMessage());
            Logger.error("RTCRecordingPlaylist", ByteArrayUtils.stackTraceToString(exception));
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public CatchupStream getConfig() {
        return this.config;
    }

    public ModernLiveStream getSession() {
        return this.session;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isLive() {
        return this.live;
    }

    /**
     * One polling pass. The resolved variant URL is cached and reused while RtcApi still considers
     * it valid. A null resolution ends the pass after a second, and the manager's next pass retries.
     */
    public void pollPlaylist() {
        Logger.info("RTCRecordingPlaylist", title + " - Fetching playlist");
        String url;
        if (this.playlistUrl != null && RtcApi.isUrlValid(this.playlistUrl)) {
            url = this.playlistUrl;
        } else {
            url = this.resolveVariantUrl(
                    this.session != null || this.config == null ? fetchPlaybackUrl() : fetchProviderUrl()
            );
            if (url == null) {
                // The manager polls again on its next pass; a second's pause keeps a failing API
                // from being asked without end.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            this.playlistUrl = url;
        }
        MediaPlaylist playlist = this.fetchPlaylist(url);
        if (playlist != null) {
            // Key and IV are read on every pass, from the first segment of the current playlist.
            String keyHex = this.fetchKey(url, playlist);
            String ivHex = this.extractIvHex(playlist);
            List<MediaSegment> segments = new ArrayList<>();
            // With a config the whole playlist is taken in this one pass, and finished is set
            // below regardless of duration.
            if (this.getConfig() != null) {
                segments = playlist.mediaSegments();
            } else if (this.seenSegments.isEmpty()) {
                // Segments elapsed since start, assuming 6 seconds each, plus a margin of 10.
                int segmentCount = (int) Math.ceil((System.currentTimeMillis() - this.startTime) / 1000L / 6L) + 10;
                // 95 seconds after construction, the integer division 95 / 6 gives 15 before
                // Math.ceil sees it, plus 10 makes 25, so the last 25 segments are taken; a
                // playlist of only 20 segments is taken from index 0.
                segments = playlist.mediaSegments().subList(
                        Math.max(playlist.mediaSegments().size() - segmentCount, 0),
                        playlist.mediaSegments().size()
                );
            } else {
                // Later passes resume at the last queued segment. That segment is skipped again by
                // the seen check.
                int lastSegmentIndex = IntStream.range(0, playlist.mediaSegments().size())
                        .filter(index -> this.matchesLastSegment(playlist, index))
                        .findFirst()
                        .orElse(-1);
                if (lastSegmentIndex != -1) {
                    segments = playlist.mediaSegments().subList(lastSegmentIndex, playlist.mediaSegments().size());
                } else {
                    // The window has slid past the last queued segment: all of it is new.
                    segments = playlist.mediaSegments();
                }
            }
            for (MediaSegment segment : segments) {
                String segmentUri = segment.uri();
                // Deduplicates across passes by segment URI, which also drops the resumed segment
                // at the start of the list.
                if (!this.seenSegments.containsKey(segmentUri)) {
                    URI targetUri = null;
                    try {
                        // Segment URIs are resolved against the variant playlist URL, so relative
                        // entries become absolute.
                        targetUri = new URI(url);
                    } catch (URISyntaxException ignored) {
                    }
                    String outputPath = this.baseDir + "/" + this.fileName + ".ts";
                    // Non-live output is a .ts file; a live segment goes to its cache playlist in
                    // append and does not write to this path.
                    if (this.live) {
                        outputPath = this.baseDir + "/" + this.fileName;
                    }
                    RTCRecordingSegment recordingSegment = new RTCRecordingSegment(
                            segmentUri,
                            title,
                            segment.duration(),
                            targetUri.resolve(segment.uri()).toString(),
                            keyHex,
                            ivHex,
                            this.tempDir,
                            outputPath,
                            this
                    );
                    // Duration is counted when the segment is queued, before any download.
                    this.downloadedDuration += segment.duration();
                    this.seenSegments.put(segmentUri, recordingSegment);
                    this.queuedSegments.put(segmentUri, recordingSegment);
                    this.lastSegmentKey = segmentUri;
                    Logger.info("RTCRecordingPlaylist", title + " - Adding segment " + segmentUri + " to queue");
                    // With a 3600-second target and 6-second segments, the 600th queued segment
                    // sets finished and ends queuing; live recordings never stop here.
                    if (!this.live && this.downloadedDuration >= this.targetDuration) {
                        this.finished = true;
                        break;
                    }
                }
            }
            // Config recordings finish after one pass even if the queued duration is below the
            // target.
            if (this.getConfig() != null) {
                this.finished = true;
            }
            // Batches of 10 cap the download threads at ten at a time; batches run one after
            // another.
            List<List<Map.Entry<String, RTCRecordingSegment>>> partitions = partition(this.queuedSegments, 10);
            for (List<Map.Entry<String, RTCRecordingSegment>> partition : partitions) {
                downloadBatch(partition);
            }
            // Cleared whether or not the appends succeeded; failed segments stay in seenSegments
            // and are not queued again.
            this.queuedSegments.clear();
            // Live recordings are never completed or removed by this method, even when finished is
            // set.
            if ((this.finished || this.stopRequested) && !this.live) {
                markCompleted();
                RecordingManager.getInstance().removeRecording(this);
            }
        }
    }

    /**
     * Takes effect at the segments' next check; a pass already running still finishes its loop and
     * batches.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }
}
