/*
 * Keeps a rolling HLS media playlist on disk for a locally cached stream. Each added segment is
 * appended and downloaded into a media3 SimpleCache on its own thread. The oldest segments are
 * then dropped while the total duration exceeds the window, and the text from toString is written
 * to main.m3u8 through a temporary file. A failed download removes its segment again and flags the
 * following one as a discontinuity. The segment list, the durations and the media sequence are
 * shared between callers and download threads, guarded by the object's monitor.
 */
package media.hls;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import playback.StreamType;

import util.ByteArrayUtils;

public class HlsCachePlaylist {

    private static String TAG = "HLSManifest";

    private Context context;
    /**
     * Taken from the newest segment only, rounded up; for example, 6.2 s gives 7.
     */
    private long targetDuration;
    /**
     * Sum in seconds of the listed segments' durations; compared with windowSize both for trimming
     * and for catch-up completion.
     */
    private double cachedDuration;
    /**
     * Counts segments dropped from the head of the list and is written as EXT-X-MEDIA-SEQUENCE.
     */
    private long mediaSequence;
    /**
     * When null, toString derives the start offset from cachedDuration.
     */
    private Integer timeOffset;
    private StreamType playlistType;
    private long windowSize;
    /**
     * Set only by writePlaylist, after a successful write.
     */
    private boolean complete;

    /**
     * Ordered oldest first; trimming always takes index 0.
     */
    private List<HlsSegment> segments;

    private StandaloneDatabaseProvider storage;
    private SimpleCache cache;
    private CacheDataSource.Factory proxy;

    private File cacheDir;
    private File playlistFile;
    private String directory;
    private File tempFile;

    /**
     * windowSize is a total segment duration in seconds, and 0 means no limit. upstreamFactory is the
     * upstream source the cache reads through on a miss.
     */
    public HlsCachePlaylist(Context context, StreamType playlistType, String directory, long windowSize, DataSource.Factory upstreamFactory) {
        this.context = context;
        this.playlistType = playlistType;
        this.windowSize = windowSize;
        this.cachedDuration = 0;
        this.segments = new ArrayList<>();
        this.mediaSequence = 0;
        this.complete = false;
        this.timeOffset = null;

        this.playlistFile = new File(directory, "main.m3u8");
        this.tempFile = new File(directory, "main.tmp.m3u8");
        this.directory = directory;
        this.cacheDir = new File(directory, "cache");
        if (!this.cacheDir.exists()) this.cacheDir.mkdirs();

        this.storage = new StandaloneDatabaseProvider(this.context);
        // NoOpCacheEvictor keeps every cached byte, so segments leave the cache only through the
        // removeResource calls here. SimpleCache allows one instance per folder at a time, so two
        // playlists cannot share a directory.
        this.cache = new SimpleCache(this.cacheDir, new NoOpCacheEvictor(), this.storage);
        this.proxy = new CacheDataSource.Factory().setCache(this.cache).setUpstreamDataSourceFactory(upstreamFactory);
    }

    /**
     * Runs the download on the calling thread; addSegmentAndUpdate supplies the separate thread.
     */
    private void downloadSegmentAsync(HlsSegment segment) {
        downloadSegment(segment);
    }

    /**
     * Cache keys are the segment URIs, as set in downloadSegment's DataSpec.
     */
    private void removeSegmentFromCache(HlsSegment segment) {
        if (proxy.getCache().getKeys().contains(segment.getUri())) {
            Logger.debug(TAG, "Removing segment " + segment.getUri() + " from cache");
            proxy.getCache().removeResource(segment.getUri());
            Logger.debug(TAG, "Segment " + segment.getUri() + " is removed from cache");
        }
    }

    private void removePlaylistFromCache() {
        try {
            // Drops any cache entry keyed by the playlist's file URI, so a read through the proxy
            // with that key goes back to the rewritten file.
            proxy.getCache().removeResource("file://" + directory + "/main.m3u8");
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            Logger.error(TAG, ByteArrayUtils.getStackTraceString(e));
        }
    }

    /**
     * Both callers hold the monitor for the list change, while the cache removal runs on its own
     * thread.
     */
    private void removeSegment(HlsSegment segment) {
        segment.deleteKeyFile();
        new Thread(() -> removeSegmentFromCache(segment)).start();
        segments.remove(segment);
    }

    public void addSegment(HlsSegment segment) {
        addSegmentAndUpdate(segment, true, true);
    }

    public synchronized void addSegmentAndUpdate(HlsSegment segment, boolean useCache, boolean writePlaylist) {
        targetDuration = (int) Math.ceil(segment.getDuration());

        segments.add(segment);
        cachedDuration += segment.getDuration();

        // The download gets its own thread so this method, which holds the monitor, does not wait
        // on the network; the download's failure path takes the same monitor.
        if (useCache)
            new Thread(() -> downloadSegmentAsync(segment)).start();

        // A window size of 0 keeps every segment; otherwise drop the oldest ones until the window fits.
        while (windowSize != 0 && cachedDuration > windowSize) {
            // For example, with windowSize 30 and 10 s segments, the fourth add brings
            // cachedDuration to 40. One segment goes, mediaSequence becomes 1, and the loop stops
            // at 30 because 30 is not above 30.
            HlsSegment currentSegment = segments.get(0);
            removeSegment(currentSegment);
            mediaSequence++;
            cachedDuration -= currentSegment.getDuration();
        }

        if (writePlaylist) {
            writePlaylist();
        }

        // Runs whether or not the playlist was written in this call.
        removePlaylistFromCache();
    }

    /**
     * CacheWriter.cache blocks until the segment's bytes are stored under its URI key, reading
     * upstream for whatever is not yet cached.
     */
    public void downloadSegment(HlsSegment segment) {
        try {
            Logger.debug(TAG, "Starting to cache " + segment.getUri());
            // The key equals the URI, so removeSegmentFromCache and clear can find the entry among
            // the cache keys.
            DataSpec request = new DataSpec.Builder().setUri(segment.getUri()).setKey(segment.getUri()).build();
            CacheWriter cacheWriter = new CacheWriter(proxy.createDataSourceForDownloading(), request, new byte[CacheWriter.DEFAULT_BUFFER_SIZE_BYTES], null);
            cacheWriter.cache();
            Logger.debug(TAG, "Segment " + segment.getUri() + " is cached.");
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            Logger.error(TAG, ByteArrayUtils.getStackTraceString(e));

            Logger.debug(TAG, "Segment " + segment.getUri() + " is not cached.");

            // The monitor is taken only on failure, so a download never holds it while on the
            // network.
            synchronized (this) {
                // The segment after a dropped one no longer follows on seamlessly.
                int newNextSegmentIndex = segments.indexOf(segment) + 1;
                if (newNextSegmentIndex < segments.size()) {
                    HlsSegment newNextSegment = segments.get(newNextSegmentIndex);
                    newNextSegment.setDiscontinuity(true);
                    Logger.debug(TAG, "Segment " + newNextSegment.getUri() + " is set as discontinued.");
                }

                removeSegment(segment);
                // A dropped segment that was still listed no longer counts in the window's
                // duration; the first one also moves the media sequence on, as trimming does.
                if (newNextSegmentIndex > 0)
                    cachedDuration -= segment.getDuration();
                if (newNextSegmentIndex == 1)
                    mediaSequence++;
                Logger.debug(TAG, "Segment " + segment.getUri() + " is removed from playlist.");
            }
        }
    }

    /**
     * Deletes each listed segment's cache entry and key file, then both playlist files. The
     * segment list, the durations and the sequence keep their values. Any exception ends the loop
     * and is only logged.
     */
    public synchronized void clear() {
        try {
            int count = 0;
            for (HlsSegment segment : segments) {
                if (proxy.getCache().getKeys().contains(segment.getUri())) {
                    proxy.getCache().removeResource(segment.getUri());
                }
                segment.deleteKeyFile();
                count++;
            }
            Logger.debug(TAG, count + " segments removed from cache");

            playlistFile.delete();
            tempFile.delete();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            Logger.error(TAG, ByteArrayUtils.getStackTraceString(e));
        }
    }

    public CacheDataSource.Factory getProxy() {
        return this.proxy;
    }

    public double getCachedDuration() {
        return this.cachedDuration;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

    public synchronized void writePlaylist() {
        // Written to a temporary file first, then moved over the playlist.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile))) {
            writer.write(toString());
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            Logger.error(TAG, ByteArrayUtils.getStackTraceString(e));
            // main.m3u8 keeps its last good contents; the next added segment writes it again.
            return;
        }
        // Reached only after try-with-resources has written and closed the temporary file.
        tempFile.renameTo(playlistFile);
        // A live window is complete once written; a catch-up once its whole window is in.
        this.complete = playlistType != StreamType.CATCHUP || cachedDuration >= windowSize;
    }

    @Override
    public synchronized String toString() {
        List<String> metaBuilder = new ArrayList<>();
        metaBuilder.add("#EXTM3U");
        metaBuilder.add("#EXT-X-VERSION:6");
        metaBuilder.add("#EXT-X-MEDIA-SEQUENCE:" + mediaSequence);

        // For example, with no offset set, cachedDuration 42.4 gives TIME-OFFSET=-42 and 90 gives
        // -60, so playback starts at most a minute before the end of the playlist.
        if (timeOffset != null)
            metaBuilder.add("#EXT-X-START:TIME-OFFSET=" + timeOffset);
        else
            metaBuilder.add("#EXT-X-START:TIME-OFFSET=-" + Math.min(Math.round(cachedDuration), 60L));

        metaBuilder.add("#EXT-X-ALLOW-CACHE:YES");
        metaBuilder.add("#EXT-X-TARGETDURATION:" + targetDuration);

        String meta = String.join("\n", metaBuilder) + "\n";
        for (HlsSegment segment : segments) {
            meta += segment.toString();
        }
        // With windowSize 0, a catch-up playlist gets ENDLIST as soon as it is written, because
        // any duration is at least 0.
        if (playlistType == StreamType.CATCHUP &&
                cachedDuration >= windowSize) {
            meta += "#EXT-X-ENDLIST\n";
        }
        return meta;
    }
}
