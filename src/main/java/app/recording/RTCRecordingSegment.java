/*
 * Carries one HLS media segment of a recording from download to output. RTCRecordingPlaylist
 * creates it with the segment URL, key and IV hex, runs downloadIfNotStopped on a worker thread
 * and later calls append on the polling thread, in that order. For live recordings, download
 * caches the segment through the session's or config's HlsCachePlaylist proxy and append registers
 * it in that playlist. Otherwise download decrypts the segment into a temp file under tempDir, and
 * append adds it to the end of the output file and deletes the temp file. status moves from QUEUED
 * through DOWNLOADING, DOWNLOADED or DECRYPTED and APPENDING to APPENDED.
 */
package app.recording;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.ByteArrayUtils;

import types.SegmentStatus;

import logging.Logger;

import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RTCRecordingSegment {
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * The segment URI as written in the playlist, used in log lines; it is not the decryption key.
     */
    private String segmentKey;
    /**
     * pollPlaylist passes the recording title for this, so log lines show the title.
     */
    private String taskId;
    private double duration;
    private SegmentStatus status;
    private String url;
    private String keyHex;
    private String ivHex;
    private String filePath;
    private String outputPath;
    private HashMap<String, String> headers;
    private RTCRecordingPlaylist playlist;

    public RTCRecordingSegment(
            String segmentKey,
            String taskId,
            double duration,
            String url,
            String keyHex,
            String ivHex,
            String tempDir,
            String outputDir,
            RTCRecordingPlaylist playlist
    ) {
        this.segmentKey = segmentKey;
        this.taskId = taskId;
        this.duration = duration;
        this.url = url;
        this.keyHex = keyHex;
        this.ivHex = ivHex;
        this.status = SegmentStatus.QUEUED;
        // A random name per segment keeps concurrent downloads of one batch from writing the same
        // temp file.
        this.filePath = tempDir + "/" + UUID.randomUUID().toString();
        this.outputPath = outputDir;
        this.playlist = playlist;
        this.headers = new HashMap<>();
        this.headers.put("viewport-width", "1920");
        this.headers.put("width", "67357351696092083");
        this.headers.put("referer", "https://app.streamhost.example/");
    }

    /**
     * Returns true when the segment was cached or decrypted to its temp file and false on failure;
     * downloadIfNotStopped ignores the result, so for non-live segments a failure surfaces when
     * append cannot read the temp file.
     */
    private boolean download() {
        Logger.info("RTCRecordingSegment", taskId + " - Downloading segment " + this.segmentKey);
        this.status = SegmentStatus.DOWNLOADING;
        try {
            if (this.playlist.isLive()) {
                // A session recording with a manager count of zero or less skips caching and
                // reports success, leaving status at DOWNLOADING.
                if (
                        this.playlist.getSession() != null &&
                                RecordingManager.getInstance().getCount() <= 0
                ) {
                    return true;
                }
                HlsCachePlaylist cache = this.playlist.getSession() != null ?
                        this.playlist.getSession().getSegmentQueue() :
                        this.playlist.getConfig().getFetcher().getBuilder();
                try {
                    // The cache key is the segment URL itself, and the writer copies through a 128
                    // KiB buffer. Caching errors are swallowed, so status becomes DOWNLOADED even
                    // when nothing was cached.
                    DataSpec spec = new DataSpec.Builder()
                            .setUri(this.url)
                            .setKey(this.url)
                            .build();
                    CacheDataSource source = cache.getProxy().createDataSource();
                    new CacheWriter(source, spec, new byte[131072], null).cache();
                } catch (Exception ignored) {
                }
                this.status = SegmentStatus.DOWNLOADED;
                return true;
            } else {
                // AES in CBC mode with PKCS5 padding, keyed from the hex key text and hex IV that
                // the playlist read for the first segment.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                Key key = new SecretKeySpec(ByteArrayUtils.hexToBytes(this.keyHex), "AES");
                AlgorithmParameterSpec parameterSpec = new IvParameterSpec(
                        ByteArrayUtils.hexToBytes(this.ivHex)
                );
                cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
                Request.Builder builder = new Request.Builder().url(this.url);
                for (Map.Entry<String, String> header : this.headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
                Request request = builder.build();
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    File tempFile = new File(this.filePath);
                    ByteArrayUtils.ensureDirectory(tempFile.getParent());
                    // Bytes are decrypted as they stream in and the padding is removed when the
                    // stream ends; a non-success status skips to returning false.
                    InputStream stream = new CipherInputStream(response.body().byteStream(), cipher);
                    BufferedInputStream bufferedStream = new BufferedInputStream(stream);
                    OutputStream output = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = bufferedStream.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                    output.close();
                    bufferedStream.close();
                    stream.close();
                    Logger.info("RTCRecordingSegment", this.taskId + " - Segment " + this.segmentKey + " downloaded and decrypted");
                    this.status = SegmentStatus.DECRYPTED;
                    return true;
                }
            }
        } catch (Exception exception) {
            Logger.error("RTCRecordingSegment", exception.getMessage());
            Logger.error("RTCRecordingSegment", ByteArrayUtils.stackTraceToString(exception));
        }
        return false;
    }

    /**
     * A stopped recording skips the download entirely, so status stays QUEUED.
     */
    public void downloadIfNotStopped() {
        if (!this.playlist.isStopRequested()) {
            this.download();
        }
    }

    /**
     * Called by downloadBatch after every download of the batch has ended; false when a stop is
     * requested or the copy fails, which stops the batch's remaining appends.
     */
    public boolean append() {
        Logger.info("RTCRecordingSegment", taskId + " - Appending segment " + this.segmentKey);
        this.status = SegmentStatus.APPENDING;
        if (this.playlist.isStopRequested()) {
            return false;
        }
        if (this.playlist.isLive()) {
            HlsCachePlaylist cache;
            String keyDir;
            if (this.playlist.getSession() != null) {
                cache = this.playlist.getSession().getSegmentQueue();
                keyDir = this.playlist.getSession().getOutputDir();
            } else {
                cache = this.playlist.getConfig().getFetcher().getBuilder();
                keyDir = this.playlist.getConfig().getOutputDir();
            }
            // Live segments are handed to the cache playlist with their URL, duration, key
            // directory, key and IV; no file is touched.
            cache.addSegment(new HlsSegment(
                    this.url,
                    this.duration,
                    false,
                    keyDir,
                    this.keyHex,
                    this.ivHex
            ));
            Logger.info("RTCRecordingSegment", taskId + " - Segment " + this.segmentKey + " appended");
            this.status = SegmentStatus.APPENDED;
            return true;
        } else {
            FileOutputStream outputStream = null;
            BufferedInputStream inputStream = null;
            try {
                // Opened in append mode, so each segment lands after the previous one; the order
                // comes from downloadBatch calling append sequentially.
                outputStream = new FileOutputStream(this.outputPath, true);
                FileInputStream stream = new FileInputStream(this.filePath);
                inputStream = new BufferedInputStream(stream);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, length);
                }
                stream.close();
                inputStream.close();
                outputStream.close();
                // The temp file is deleted only after a complete copy; on failure it stays on
                // disk.
                File file = new File(this.filePath);
                if (file.exists()) {
                    file.delete();
                }
                Logger.info("RTCRecordingSegment", taskId + " - Segment " + this.segmentKey + " appended");
                this.status = SegmentStatus.APPENDED;
                return true;
            } catch (Exception exception) {
                Logger.error("RTCRecordingSegment", exception.getMessage());
                Logger.error("RTCRecordingSegment", ByteArrayUtils.stackTraceToString(exception));
            }
            // Closes whichever streams opened before the failure and reports false.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
