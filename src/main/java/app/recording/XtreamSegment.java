/*
 * Fetches one HLS segment for an XtreamRecorder and adds it to the recording, in one of two modes
 * chosen by the owner. For an untimed owner, download fills the timeshift stream's media3 cache
 * and append registers the segment in its HLS cache playlist. Otherwise download saves the body to
 * a temp file, and append copies it onto the end of the output file and deletes it. state moves
 * through QUEUED, DOWNLOADING, DOWNLOADED, APPENDING and APPENDED, so start must run before
 * append.
 */
package app.recording;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import media.hls.HlsCachePlaylist;
import media.hls.HlsSegment;
import logging.Logger;
import types.SegmentStatus;
import util.ByteArrayUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class XtreamSegment {

    private String segmentName;
    private String streamName;
    private double duration;
    private String url;
    /**
     * It stays at DOWNLOADING or APPENDING when that step fails.
     */
    private SegmentStatus state;
    private String tempPath;
    private String outputPath;
    private XtreamRecorder owner;
    private boolean encrypted;
    /**
     * Each segment has its own client, used only for the timed download.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    public XtreamSegment(String segmentName, String streamName, double duration, String url, String tempPath, String outputPath, XtreamRecorder owner, boolean encrypted) {
        this.segmentName = segmentName;
        this.streamName = streamName;
        this.duration = duration;
        this.url = url;
        this.state = SegmentStatus.QUEUED;
        // A random UUID file under the given folder keeps segments apart, for example
        // /rec/tmp/<uuid> for /rec/tmp.
        this.tempPath = tempPath + "/" + UUID.randomUUID().toString();
        this.outputPath = outputPath;
        this.owner = owner;
        this.encrypted = encrypted;
    }

    /**
     * Returns true once state is DOWNLOADED. On an exception or a failed isSuccessful() check, state stays
     * DOWNLOADING and the method returns false.
     */
    private boolean download() {
        Logger.debug("XtreamRecordingSegment", streamName + " - Downloading segment " + segmentName);
        state = SegmentStatus.DOWNLOADING;
        try {
            // In the untimed case an error while caching is only logged, and state still becomes
            // DOWNLOADED with true returned.
            if(owner.isUntimed()) {
                HlsCachePlaylist cache = owner.getTimeshiftStream().getModernStream();
                try {
                    // The url serves as both the address and the cache key.
                    DataSpec spec = new DataSpec.Builder().setUri(url).setKey(url).build();
                    CacheDataSource source = cache.getProxy().createDataSource();
                    // CacheWriter reads the data through the cache with a 128 KiB buffer, and
                    // cache() blocks until it is done.
                    new CacheWriter(source, spec, new byte[128 * 1024], null).cache();
                } catch (Exception e) {
                    Logger.error("XtreamRecordingSegment", e.getMessage());
                    Logger.error("XtreamRecordingSegment", ByteArrayUtils.stackTraceOf(e));
                    e.printStackTrace();
                }
                state = SegmentStatus.DOWNLOADED;
                return true;
            } else {
                Request request = new Request.Builder().url(url).build();
                // execute is synchronous, so this thread waits for the response.
                Response response = httpClient.newCall(request).execute();
                // When isSuccessful() is false nothing is written, and control falls through to return
                // false.
                if(response.isSuccessful()) {
                    //this is where we write the result in. First we need the parent directory though.
                    File file = new File(tempPath);
                    // The parent is the folder passed to the constructor, and it is created here
                    // if missing.
                    String parentPath = file.getParent();
                    //now we can ensure the folder.
                    ByteArrayUtils.ensureDirectory(parentPath);
                    //create the reader and the writer.
                    InputStream stream = response.body().byteStream();
                    BufferedInputStream reader = new BufferedInputStream(stream);
                    // There is no append flag, so a repeated download overwrites the temp file.
                    OutputStream writer = new FileOutputStream(file);
                    byte buffer[] = new byte[1024];
                    int length;
                    while((length = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, length);
                    }
                    writer.flush();
                    writer.close();
                    reader.close();
                    stream.close();
                    Logger.debug("XtreamRecordingSegment", streamName + " - Segment " + segmentName + " downloaded and decrypted");
                    state = SegmentStatus.DOWNLOADED;
                    return true;
                }
            }
        } catch(Exception e) {
            Logger.error("XtreamRecordingSegment", e.getMessage());
            Logger.error("XtreamRecordingSegment", ByteArrayUtils.stackTraceOf(e));
        }
        return false;
    }

    /**
     * Runs download on the caller's thread and ignores its result, leaving state to tell whether
     * it worked.
     */
    public void start() {
        download();
    }

    /**
     * Returns true once the segment is part of the recording. The stop check comes after state is
     * set, so a stopped owner leaves state at APPENDING and the method returns false.
     */
    public boolean append() {
        Logger.debug("XtreamRecordingSegment", streamName + " - Appending segment " + segmentName);
        state = SegmentStatus.APPENDING;
        if(owner.isStopped()) return false;
        if(owner.isUntimed()) {
            HlsCachePlaylist cache = owner.getTimeshiftStream().getModernStream();
            // Only the address, duration, encryption flag and output folder are passed; no bytes
            // are copied here.
            cache.addSegment(new HlsSegment(url, duration, encrypted, owner.getTimeshiftStream().getOutputDir(), null, null));
            Logger.debug("XtreamRecordingSegment", streamName + " - Segment " + segmentName + " appended");
            state = SegmentStatus.APPENDED;
            return true;
        }
        //the output stream of current playlist
        FileOutputStream output = null;
        //the input stream of the segment to remove.
        BufferedInputStream input = null;
        try {
            // true opens the output in append mode, so the file grows in the order append is
            // called, and calling it in playlist order keeps that order.
            output = new FileOutputStream(outputPath, true);
            int length;
            byte buffer[] = new byte[1024];
            FileInputStream stream = new FileInputStream(tempPath);
            input = new BufferedInputStream(stream);
            while((length = input.read(buffer)) >= 0) {
                output.write(buffer, 0, length);
            }
            stream.close();
            input.close();
            output.close();

            File file = new File(tempPath);
            // The temp file is removed only after a full copy; after a failure it stays on disk.
            if(file.exists()) file.delete();
            Logger.debug("XtreamRecordingSegment", streamName + " - Segment " + segmentName + " appended");
            state = SegmentStatus.APPENDED;
            return true;
        } catch(Exception e) {
            Logger.error("XtreamRecordingSegment", e.getMessage());
            Logger.error("XtreamRecordingSegment", ByteArrayUtils.stackTraceOf(e));
            // Closes whatever was opened, and the method then returns false with state at
            // APPENDING.
            try {
                if(input != null)
                    input.close();
                if(output != null)
                    output.close();
            } catch (Exception x) {
            }
        }
        return false;
    }
}
