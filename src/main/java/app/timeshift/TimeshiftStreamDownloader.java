/*
 * Copies a continuous HTTP stream into the stream's FIFO file for the transcoder, reconnecting
 * whenever the connection drops. Each response is handled in an asynchronous callback that writes
 * chunks to the FIFO and also feeds them to a StreamHasher. When the body ends or reading fails,
 * the hasher's bytes become syncPattern, and the next connection starts in resync mode, dropping
 * the bytes it repeats before writing resumes. Every retry goes back through fetchStream.
 */
package app.timeshift;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.ByteArrayUtils;
import util.StreamHasher;

public class TimeshiftStreamDownloader implements Runnable {
    private OkHttpClient httpClient = null;
    private BaseTimeshiftStream stream = null;
    /**
     * Set after a dropped connection. It is cleared once the repeated bytes of the new connection
     * are dropped or no overlap is found, and it carries over from one callback to the next.
     */
    private boolean resyncing = false;
    /**
     * Bytes taken from the hasher of the previous connection; since each response gets its own
     * hasher, the pattern covers only what that connection wrote.
     */
    private byte[] syncPattern;

    public TimeshiftStreamDownloader(BaseTimeshiftStream timeshiftStream) {
        this.stream = timeshiftStream;
        httpClient = new OkHttpClient();
        resyncing = false;
    }

    private void fetchStream() {
        // The URL is rebuilt before every attempt, including each reconnect, and a null URL ends
        // the chain of retries.
        stream.buildStreamUrl();
        if (stream.getStreamUrl() == null) return;

        Request request = new Request.Builder()
                .url(stream.getStreamUrl())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("DownloadStream", e.getMessage());
                Logger.error("DownloadStream", ByteArrayUtils.stackTraceToString(e));
                // Reconnects after a second, with no retry limit, until the stream is cancelled.
                if (stream.getCancelRequested()) return;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                fetchStream();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Created before the cancel checks so the exception path below can always read its
                // bytes.
                StreamHasher hasher = new StreamHasher(30000000);
                if (stream.getCancelRequested()) {
                    response.close();
                    return;
                }
                try {
                    ResponseBody responseBody = response.body();
                    if (stream.getCancelRequested()) {
                        responseBody.close();
                        response.close();
                        return;
                    }
                    if (response.isSuccessful()) {
                        File streamFile = new File(stream.getFifoPath());
                        InputStream is = response.body().byteStream();
                        BufferedInputStream istream = new BufferedInputStream(is);
                        // The FIFO path is opened for writing anew on every successful response.
                        OutputStream os = new FileOutputStream(streamFile);
                        byte[] chunk = new byte[1024];
                        int bytesRead = 0;
                        long skipCount = 0;
                        long skipCheckCount = 0;
                        while ((bytesRead = istream.read(chunk)) != -1) {
                            if (resyncing) {
                                // A skipCount of 0 means the overlap has not been located yet, so
                                // this chunk is searched for the saved pattern.
                                if (skipCount == 0) {
                                    byte[] readBytes = ByteArrayUtils.firstBytes(chunk, bytesRead);
                                    int pos = ByteArrayUtils.indexOf(syncPattern, readBytes);
                                    if (pos != -1) {
                                        // Example: a 100-byte pattern found at 40 gives skipCount
                                        // 60, the bytes the new connection repeats. The chunk
                                        // holding the match is not written, and counts as skipped.
                                        skipCount = syncPattern.length - pos;
                                        skipCheckCount = bytesRead;
                                        Logger.info("DownloadStream", "Stream need to skip: " + skipCount + " bytes");
                                    } else {
                                        os.write(chunk, 0, bytesRead);
                                        hasher.write(chunk, 0, bytesRead);
                                        // If the first chunk holds no match, there is no overlap
                                        // to drop, and the chunk is written whole.
                                        resyncing = false;
                                        Logger.info("DownloadStream", "Whole bytes weren't found");
                                    }
                                } else {
                                    // Whole chunks are counted and dropped while they stay within
                                    // skipCount. The chunk that crosses it writes only its bytes
                                    // past skipCount: with skipCount 1100 after a 1024-byte match
                                    // chunk, the next 1024-byte read writes its last 948 bytes.
                                    if (skipCheckCount + bytesRead <= skipCount) {
                                        skipCheckCount += bytesRead;
                                    } else {
                                        int totalBytesToWrite = (int) (skipCheckCount + bytesRead - skipCount);
                                        byte[] leftoverBytes = ByteArrayUtils.lastBytes(ByteArrayUtils.firstBytes(chunk, bytesRead), totalBytesToWrite);
                                        os.write(leftoverBytes, 0, totalBytesToWrite);
                                        hasher.write(leftoverBytes, 0, totalBytesToWrite);
                                        Logger.info("DownloadStream", "Stream skip resync is done.");
                                        resyncing = false;
                                    }
                                }
                            } else {
                                os.write(chunk, 0, bytesRead);
                                hasher.write(chunk, 0, bytesRead);
                                // Within the read loop, cancellation is checked only after a
                                // normal write; on cancel the FIFO file is deleted.
                                if (stream.getCancelRequested()) {
                                    os.flush();
                                    os.close();
                                    istream.close();
                                    is.close();
                                    responseBody.close();
                                    response.close();
                                    Logger.info("DownloadStream", "Stream is canceled");
                                    streamFile.delete(); // delete the FIFO
                                    return;
                                }
                            }
                        }
                        // Reaching the end of the body is treated as a dropped connection: resync
                        // mode is armed and a new request is made at once, with no delay.
                        os.flush();
                        os.close();
                        istream.close();
                        is.close();
                        response.close();
                        Logger.error("DownloadStream", "Stream closed. Retrying");
                        resyncing = true;
                        syncPattern = hasher.getBytes();
                        fetchStream();
                    } else {
                        // A non-2xx reply retries after one second, with resync state left as it
                        // was.
                        responseBody.close();
                        response.close();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                        fetchStream();
                    }
                } catch (Exception e) {
                    response.close();
                    Logger.error("DownloadStream", e.getMessage());
                    Logger.error("DownloadStream", ByteArrayUtils.stackTraceToString(e));
                    // Errors while reading are handled like an end of body and reconnect
                    // immediately in resync mode.
                    resyncing = true;
                    syncPattern = hasher.getBytes();
                    fetchStream();
                }
            }
        });
    }

    @Override
    public void run() {
        // Starts the first request; all later ones are started from the callbacks, so run()
        // returns right away.
        fetchStream();
    }
}
