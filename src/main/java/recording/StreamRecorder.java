/*
 * Records a live stream into one file by appending the bytes of HTTP responses, reconnecting
 * whenever a connection ends, and remuxing the finished file with FFmpeg. run resolves the stream
 * URL if needed and calls fetchStream, which finds a reachable segment URL and then enqueues an
 * asynchronous OkHttp call. The callback writes and reports progress, and it calls fetchStream
 * again after a failure, an error status or an early end of stream. The fields skipping and
 * previousChunk carry state from one connection to the next, so the following connection can drop
 * bytes that overlap what was already written. When progress reaches the recording's duration, the
 * callback closes the file and remuxFile swaps in the remuxed copy, unless the player is reading
 * the file.
 */
package recording;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import util.ByteArrayUtils;
import common.PlayerManager;
import util.StreamHasher;

import app.recording.ClassicRecorder;
import app.recording.StreamRecordingManager;

import types.DownloadState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import logging.Logger;

public class StreamRecorder implements Runnable {
    /**
     * Used only by remuxFile, to get the manager that marks the task completed.
     */
    private Context context;

    /**
     * Client for the segment requests; resolveRedirect and isUrlReachable build their own clients.
     */
    private OkHttpClient httpClient;

    private ClassicRecorder recording;

    /**
     * True while a new connection must still look for and drop overlapping bytes; set when a
     * connection's stream ends, cleared once resync is done or no overlap is found.
     */
    private boolean skipping;

    /**
     * Bytes taken from the hasher of the connection that just ended; the next connection searches
     * them for its first buffer.
     */
    private byte[] previousChunk;
    /**
     * skipping starts false, so the first connection writes from its first byte.
     */
    public StreamRecorder(Context context, ClassicRecorder recording) {
        this.context = context;
        this.recording = recording;
        httpClient = new OkHttpClient();
        skipping = false;
    }

    /**
     * Each call makes one request, and retries happen by calling this method again from the
     * callback thread, not by looping here; after five failed URL resolutions it returns without
     * requesting anything.
     */
    private void fetchStream() {
        int reRetrieveTry = 0;
        // A null or unreachable segment URL triggers re-resolution; the reachability check
        // performs a full GET.
        while(recording.getSegmentUrl() == null || !isUrlReachable(recording.getSegmentUrl())) {
            // reRetrieveTry counts resolutions 0 to 4, so the fifth failure ends the recording
            // here with only a log entry.
            if(reRetrieveTry >= 5) {
                Logger.info("RecordingStreamThread", recording.getRecording().getTitle() + " - Unable to get redirected url. Cancelling recording");
                return;
            }
            recording.getRecording().resolveStreamUrl();

            // resolveRedirect returns null unless the response is a redirect, and a null keeps
            // this loop running.
            String redir_url = resolveRedirect(recording.getStreamUrl());

            recording.setSegmentUrl(redir_url);

            reRetrieveTry++;
        }

        Request request = new Request.Builder().url(recording.getSegmentUrl()).build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("RecordingStreamThread",e.getMessage());
                Logger.error("RecordingStreamThread", ByteArrayUtils.stackTraceToString(e));

                Logger.error("RecordingStreamThread",recording.getRecording().getTitle() + " - onFailure: Unexpected error.");
                // Retries at once, with no delay or count apart from the five-attempt limit on URL
                // resolution.
                fetchStream();
            }

            @Override
            public void onResponse(Call call, Response response) {

                // A new hasher for each connection; what it holds becomes previousChunk when this
                // connection's stream ends.
                StreamHasher hasher = new StreamHasher(20000000);
                // A recording stopped while the call was queued appends nothing.
                if(recording.isStopped()) {
                    response.close();
                    return;
                }

                OutputStream outputStream = null;
                // try-with-resources closes the body on every exit path, including the early
                // returns.
                try (ResponseBody responseBody = response.body()) {

                    if(response.isSuccessful()) {
                        File outputFile = new File(recording.getOutputPath());

                        InputStream inputStream = response.body().byteStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                        // Append mode, so each reconnection extends the same file.
                        outputStream = new FileOutputStream(outputFile, true);
                        // bytesWritten counts bytes since the last progress report;
                        // totalBytesWritten is reused as the skip target while skipping.
                        long totalBytesWritten = 0;
                        long bytesWritten = 0;

                        long totalSkippedBytes = 0;
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        int bytesRead;
                        while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {

                            // If the stream end abruptly, it is very likely that the next stream will have some chunks are missing
                            // but we want to avoid duplicates on the file. so we need to skip the first found number of bytes and seek
                            // that position.
                            if(skipping) {
                                // This is true only for the first buffer of a resumed connection.
                                // From here on, totalBytesWritten holds the number of bytes to
                                // skip, not a written count. Example: previousChunk of 1000 bytes
                                // with a match at index 900 gives 1000 - 900 = 100.
                                if(totalBytesWritten == 0) {
                                    // Trimmed to bytesRead because a read may fill only part of
                                    // the buffer.
                                    byte[] currentChunk = ByteArrayUtils.firstBytes(buffer, bytesRead);
                                    int index = ByteArrayUtils.indexOf(previousChunk, currentChunk);

                                    if(index != -1) {
                                        totalBytesWritten =  previousChunk.length - index;
                                        // This first buffer lies within the overlap: it is skipped too.
                                        totalSkippedBytes = bytesRead;
                                        Logger.info("RecordingStreamThread", recording.getRecording().getTitle() + " - Stream need to skip: " + totalBytesWritten + " bytes");
                                    } else {
                                        // No overlap found, write the chunk to the file.
                                        outputStream.write(buffer, 0, bytesRead);
                                        hasher.append(buffer,0,bytesRead);
                                        skipping = false;
                                        Logger.info("RecordingStreamThread", recording.getRecording().getTitle() + " - Whole bytes weren't found");
                                    }
                                } else {
                                    // Whole buffers are counted and dropped while they lie within
                                    // the skip amount. The buffer that passes it writes its
                                    // totalSkippedBytes + bytesRead - totalBytesWritten bytes past it,
                                    // taken from its end.
                                    if(totalSkippedBytes + bytesRead <= totalBytesWritten) {
                                        totalSkippedBytes += bytesRead;
                                    } else {
                                        // Example: a 4000-byte skip with 1024-byte reads leaves
                                        // totalSkippedBytes at 3072 after three buffers, so the
                                        // fourth gives 3072 + 1024 - 4000 = 96 bytes to write.
                                        int writedBytes = (int)(totalSkippedBytes + bytesRead - totalBytesWritten);
                                        byte[] chunk = ByteArrayUtils.lastBytes(ByteArrayUtils.firstBytes(buffer, bytesRead), writedBytes);
                                        outputStream.write(chunk, 0, writedBytes);
                                        hasher.append(chunk,0,writedBytes);
                                        Logger.info("RecordingStreamThread", recording.getRecording().getTitle() + " - Stream skip resync is done.");

                                        skipping = false;
                                    }
                                }
                            } else {
                                // Normal path: every buffer is written and fed to the hasher so
                                // the next connection can resync.
                                outputStream.write(buffer, 0, bytesRead);
                                hasher.append(buffer,0,bytesRead);
                                bytesWritten += bytesRead;

                                // Progress is current epoch seconds minus the start time, which
                                // makes it comparable with the duration.
                                recording.getRecording().setProgress((System.currentTimeMillis() / 1000) - recording.getRecording().getStartTime());

                                // The stop flag is set first so other checks see it, and the file
                                // is closed before remuxing so FFmpeg reads the complete data.
                                if(recording.getRecording().getProgress() >= recording.getRecording().getDuration()) {
                                    Logger.info("RecordingStreamThread",recording.getRecording().getTitle() + " - Fetching stream is completed.");
                                    recording.setStopped(true);
                                    outputStream.close();
                                    remuxFile();
                                    responseBody.close();
                                    response.close();

                                    return;
                                } else if(bytesWritten >= 1000000) {
                                    StreamRecordingManager.getInstance(null).reportProgress(recording.getRecording(), DownloadState.DOWNLOADING);
                                    bytesWritten = 0;
                                }

                                // Cancellation is checked after each written buffer, but only
                                // outside the skipping path.
                                if(recording.isStopped()) {
                                    outputStream.close();
                                    responseBody.close();
                                    response.close();
                                    Logger.info("RecordingStreamThread",recording.getRecording().getTitle() + " - Fetching stream is canceled.");
                                    return;
                                }
                            }

                        }

                        // Reached when the server ends the stream before the duration is reached;
                        // this is treated as a dropped connection.
                        outputStream.flush();
                        outputStream.close();
                        bufferedInputStream.close();
                        inputStream.close();

                        response.close();

                        Logger.error("RecordingStreamThread", recording.getRecording().getTitle() + " - Stream closed. Retrying");
                        // Both fields are set before reconnecting so that the next callback
                        // removes the overlap.
                        skipping = true;
                        previousChunk = hasher.getBytes();

                        fetchStream();

                        return;
                    }

                    // A non-2xx response is closed and retried with no delay.
                    responseBody.close();
                    response.close();
                    fetchStream();
                } catch (Exception e) {
                    response.close();
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (IOException ignored) {
                    }
                    Logger.error("RecordingStreamThread", e.getMessage());
                    Logger.error("RecordingStreamThread", ByteArrayUtils.stackTraceToString(e));

                    Logger.error("RecordingStreamThread", recording.getRecording().getTitle() + " - Unexpected error.");
                    fetchStream();
                }
            }
        });
    }

    /**
     * Redirects are disabled so the 3xx response itself comes back and its Location header can be
     * read; a non-redirect response or any exception gives null.
     */
    private String resolveRedirect(String url) {
        String redir = null;
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = httpClient.newBuilder().followRedirects(false).followSslRedirects(false).build()
                    .newCall(request).execute();

            if(response.isRedirect()) {
                response.body().close();
                response.close();
                redir = response.headers().get("Location");
            }

        } catch (Exception ignored) {}

        return redir;
    }

    /**
     * True only for a 2xx status; any exception counts as unreachable.
     */
    private boolean isUrlReachable(String url) {
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = httpClient.newCall(request).execute();
            response.close();
            return response.isSuccessful();
        } catch(Exception ignored) {}

        return false;
    }

    /**
     * Helping method to do remuxing after complete fetching the stream.
     */
    private void remuxFile() throws InterruptedException, IOException {
        // REMUXING is reported before FFmpeg runs, because the run blocks this thread.
        StreamRecordingManager.getInstance(null).reportProgress(recording.getRecording(), DownloadState.REMUXING);

        String tag = recording.getRecording().getTitle() + " - Remuxing recording to prevent packet corruption";
        Logger.info("RecordingStreamThread", tag);

        String[] segments = recording.getOutputPath().split("/");

        String recordingFileName = segments[segments.length - 1];

        // For example, an output path ending in show.ts gives tmpDir/show_muxed.ts; replace
        // changes every ".ts" in the name.
        String remuxingPath = recording.getTmpDir() + "/" + recordingFileName.replace(".ts", "_muxed.ts");

        // -c copy remuxes without re-encoding, and the quotes keep paths with spaces intact.
        String remuxingCommand = "-i \"" + recording.getOutputPath() + "\" -c copy \"" + remuxingPath + "\"";

        FFmpegSession session = FFmpegKit.execute(remuxingCommand);

        if(ReturnCode.isSuccess(session.getReturnCode())) {
            Logger.info("RecordingStreamThread", recording.getRecording().getTitle() + " - Remuxing recording is completed");
            Logger.info("RecordingStreamThread", recording.getRecording().getTitle() + " - Replacing remuxing file with the original file.");

            boolean playing = false;
            PlayerManager manager = PlayerManager.getInstance();
            // If the player's fifo pipe is reading this file, the remuxed path goes to it and the
            // original file stays.
            if(manager.getFifoPipe() != null && manager.getFifoPipe().getPath().equals(recording.getOutputPath())) {
                playing = true;
                manager.getFifoPipe().setRemuxedPath(remuxingPath);
                tag = recording.getRecording().getTitle() + " - Replacing remuxing file with the original file can't be done because the file is currently playing.";
                Logger.info("RecordingStreamThread", tag);
            }

            if(!playing) {
                File outputFile = new File(recording.getOutputPath());
                File remuxingFile = new File(recording.getTmpDir() + "/" + recordingFileName.replace(".ts" , "_muxed.ts"));
                // Deletion is retried every second until the file is gone, which blocks this
                // thread.
                while(outputFile.exists()){
                    if(outputFile.delete()) {
                        break;
                    }
                    Thread.sleep(1000);
                }
                // Files.move without options fails if the target exists, which is why the loop
                // above runs first.
                Files.move(remuxingFile.toPath(), outputFile.toPath());
                tag = recording.getRecording().getTitle() + " - Replacing remuxing file with the original file is completed";
                Logger.info("RecordingStreamThread", tag);
            }

        } else {

            tag = recording.getRecording().getTitle() + " - Remuxing recording failed";

            if(ReturnCode.isCancel(session.getReturnCode())) {
                Logger.error("RecordingStreamThread", tag);
            } else {
                Logger.error("RecordingStreamThread", tag);
            }
        }

        // Runs whether the remux succeeded or failed.
        StreamRecordingManager.getInstance(context).markCompleted(recording.getRecording().getTaskId());
    }

    @Override
    public void run() {
        if(recording.getStreamUrl() == null) {
            recording.getRecording().resolveStreamUrl();
        }

        fetchStream();
    }
}
