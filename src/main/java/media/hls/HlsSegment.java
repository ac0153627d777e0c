/*
 * Describes one HLS media segment and renders its playlist lines. When a key is given as hex, the
 * constructor stores its bytes in a randomly named .key file under keyDirectory. The EXT-X-KEY
 * line points to that file and deleteKeyFile removes it. isAvailable checks the URI with a
 * blocking HTTP GET.
 */
package media.hls;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.ByteArrayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import logging.Logger;

public class HlsSegment {
    /**
     * Each segment builds its own client.
     */
    private OkHttpClient client = new OkHttpClient();
    private String uri;
    private double duration;
    private boolean discontinuity;

    private String key;
    private String iv;
    private String keyDirectory;
    private File keyFile;

    public HlsSegment(String uri, double duration, boolean discontinuity, String keyDirectory, String key, String iv) {
        this.uri = uri;
        this.duration = duration;
        this.discontinuity = discontinuity;

        this.keyDirectory = keyDirectory;
        this.key = key;
        this.iv = iv;

        // The key is stored in a local file so the playlist can reference it.
        if (key != null) {
            try {
                // A random UUID name keeps segments that share a directory from overwriting each
                // other's keys.
                this.keyFile = new File(this.keyDirectory + "/" + UUID.randomUUID().toString() + ".key");
                try (FileOutputStream outputStream = new FileOutputStream(this.keyFile)) {
                    outputStream.write(ByteArrayUtils.hexToBytes(this.key));
                }
            } catch (Exception e) {
                // A failed key write is only logged, and the segment is still built.
                Logger.error("HLSSegment", e.getMessage());
                Logger.error("HLSSegment", ByteArrayUtils.getStackTraceString(e));
            }
        }
    }

    public void deleteKeyFile() {
        if (keyFile != null)
            keyFile.delete();
    }

    public double getDuration() {
        return this.duration;
    }

    public String getUri() {
        return this.uri;
    }

    /**
     * Blocks the calling thread for the whole request; exceptions during the call count as
     * unavailable.
     */
    public boolean isAvailable() {
        Request request = new Request.Builder().url(uri).build();
        boolean result;
        try (Response response = client.newCall(request).execute()) {
            // isSuccessful means a 2xx status; try-with-resources closes the response.
            result = response.isSuccessful();
        } catch (Exception e) {
            Logger.error("HLSSegment", e.getMessage());
            Logger.error("HLSSegment", ByteArrayUtils.getStackTraceString(e));
            return false;
        }
        return result;
    }

    public void setDiscontinuity(boolean discontinuity) {
        this.discontinuity = discontinuity;
    }

    @Override
    public String toString() {
        List<String> metaBuilder = new ArrayList<>();
        if (discontinuity) metaBuilder.add("#EXT-X-DISCONTINUITY");
        // Needs both key and IV; the IV hex is written after 0x exactly as given.
        if (key != null && iv != null)
            metaBuilder.add("#EXT-X-KEY:METHOD=AES-128,URI=\"file://" + keyFile.getAbsolutePath() + "\",IV=0x" + iv);
        // The duration prints as a Java double; for example, 6.0 gives "#EXTINF:6.0,".
        metaBuilder.add("#EXTINF:" + duration + ",");
        metaBuilder.add(uri);
        return String.join("\n", metaBuilder) + "\n";
    }
}
