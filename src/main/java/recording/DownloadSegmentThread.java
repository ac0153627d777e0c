/*
 * Downloads queued segments one at a time and appends each to a single output file, then remuxes
 * that file with FFmpeg and swaps the remuxed copy in. run() polls each second: the next node is
 * the one after tail, or current while nothing has been appended. Once the queue is paused and no
 * next node exists, it reports remuxing, starts FFmpeg and returns. Progress is a segment count
 * while downloading and seconds of output while remuxing. Completion is reported whether remuxing
 * succeeds or fails.
 */
package recording;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;
import com.arthenica.ffmpegkit.Statistics;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.ByteArrayUtils;
import logging.Logger;

import app.recording.DownloadManager;
import app.recording.DownloadNode;
import app.recording.DownloadQueue;
import types.DownloadState;
import types.SegmentStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadSegmentThread implements Runnable {

    private Context context;

    private DownloadQueue state;

    private OkHttpClient client;

    public DownloadSegmentThread(
            Context context,
            DownloadQueue state
    ) {
        this.context = context;
        this.state = state;
        this.client = new OkHttpClient();
    }

    /**
     * Turns the progress time of each FFmpeg line into whole seconds: "time=00:01:05.40 bitrate="
     * gives 0*3600+1*60+5 = 65, which is stored as downloaded and reported as REMUXING progress;
     * unparsable values are logged.
     */
    private void onFfmpegLog(Log log) {
        final Pattern pattern = Pattern.compile(
                "(?<=time=)(.*)(?= bitrate=)",
                Pattern.MULTILINE
        );

        final Matcher matcher = pattern.matcher(log.getMessage());

        if (matcher.find()) {
            String value = matcher.group(0);

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("H:m:s.S");

                Date durr = sdf.parse(value);

                int totalSecs = durr.getHours() * 3600 + durr.getMinutes() * 60 + durr.getSeconds();

                this.state.getTask().setDownloaded(totalSecs);

                DownloadManager.getInstance(this.context).notifyProgress(
                        this.state.getTask(),
                        DownloadState.REMUXING,
                        0
                        , 0
                );
            } catch (Exception e) {
                Logger.error("DownloadSegmentThread", e.getMessage());
                Logger.error("DownloadSegmentThread", ByteArrayUtils.getStackTrace(e));
            }
        }

        Logger.debug("DownloadSegmentThread", log.getMessage());
    }

    private static void onFfmpegStatistics(Statistics statistics) {
    }

    /**
     * Retries the same node without limit while an exception is thrown, as from a network or file
     * write error; a non-200 status skips the segment without writing. Either way the node then
     * becomes tail, leaves the active queue and is marked APPENDED, so run moves on.
     */
    private void downloadSegment(DownloadNode node) {
        while (true) {
            Logger.debug("DownloadSegmentThread", "Processing segment " + node.getId());

            try {
                Request request = new Request.Builder().url(node.getUrl()).build();

                Logger.debug("DownloadSegmentThread", "Downloading segment " + node.getId());

                node.setStatus(SegmentStatus.DOWNLOADING);

                Response response = this.client.newCall(request).execute();

                if (response.code() != 200) {
                    Logger.error("DownloadSegmentThread", "Error Downloading segment " + node.getId() + " - Skipping");
                    response.close();
                    break;
                }

                node.setStatus(SegmentStatus.DOWNLOADED);

                Logger.debug("DownloadSegmentThread", "Segment downloaded " + node.getId());

                // Opened in append mode for each segment, so segments are concatenated in chain
                // order; the whole body is read into memory and written in one call.
                FileOutputStream output = new FileOutputStream(this.state.getOutputPath(), true);

                output.write(response.body().bytes());

                output.close();
                break;
            } catch (Exception e) {
                Logger.error("DownloadSegmentThread", e.getMessage());
                Logger.error("DownloadSegmentThread", ByteArrayUtils.getStackTrace(e));
            }
        }

        // Advancing tail is what makes run pick tail.getNext() on its next pass.
        this.state.setTail(node);

        this.state.getActiveQueue().remove(node.getId());

        node.setStatus(SegmentStatus.APPENDED);

        Logger.debug("DownloadSegmentThread", "Segment appended " + node.getId());
    }

    @Override
    public void run() {
        while (!this.state.isCancelled()) {
            try {
                DownloadNode next;
                // With no tail yet, the chain's first node (current) is next; otherwise it is the
                // node after the last appended one.
                DownloadNode tail = this.state.getTail();
                if (tail == null) {
                    next = this.state.getCurrent();
                } else {
                    next = tail.getNext();
                }
                // Together these mean the playlist was fully linked and every node appended. While
                // the playlist is still loading, next can be null but paused is false, so the loop
                // just waits.
                if (this.state.isPaused() && next == null) {
                    // Downloaded is reset so that remux progress, counted in seconds by
                    // onFfmpegLog, starts at zero.
                    this.state.getTask().setDownloaded(0);
                    this.state.getTask().setTotal(this.state.getTask().getTotal());

                    DownloadManager.getInstance(this.context).notifyProgress(
                            this.state.getTask(),
                            DownloadState.REMUXING,
                            0,
                            0
                    );

                    Logger.debug("DownloadSegmentThread", "Processing segments is done.");

                    Logger.debug("DownloadSegmentThread", "Remuxing download to prevent packet corruption");

                    // The remux target sits in the temp folder with "_muxed" before the extension:
                    // "show.mp4" with extension "mp4" becomes "show_muxed.mp4".
                    String[] parts = this.state.getOutputPath().split("/");

                    String nameTemp = parts[parts.length - 1];

                    // -c copy rewrites the container without re-encoding any stream.
                    FFmpegKit.executeAsync(
                            "-i "
                                    + "\"" + this.state.getOutputPath() + "\" "
                                    + "-c copy "
                                    + "\"" + this.state.getTmpFolder() + "/" + nameTemp.replace("." + this.state.getTask().getExtension()
                                    , "_muxed." + this.state.getTask().getExtension()) + "\"",
                            new FFmpegSessionCompleteCallback() {
                                @Override
                                public void apply(FFmpegSession session) {
                                    try {
                                        SessionState state = session.getState();
                                        ReturnCode returnCode = session.getReturnCode();

                                        // On success the original is deleted and the remuxed file
                                        // is moved into its path before completion is reported.
                                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                                            Logger.debug(
                                                    "DownloadSegmentThread",
                                                    "Remuxing download is completed"
                                            );

                                            Logger.debug(
                                                    "DownloadSegmentThread",
                                                    "Replacing remuxing file with the original file."
                                            );

                                            File file = new File(
                                                    DownloadSegmentThread.this.state.getOutputPath()
                                            );

                                            // Rebuilds the same path FFmpeg was given as its
                                            // output.
                                            File fileTemp = new File(
                                                    DownloadSegmentThread.this.state.getTmpFolder() + "/" + nameTemp.replace(
                                                            "."
                                                                    + DownloadSegmentThread.this.state.getTask().getExtension()
                                                            , "_muxed." + DownloadSegmentThread.this.state.getTask().getExtension()
                                                    )
                                            );

                                            // Retry until the original file is removed
                                            while (file.exists() && !file.delete()) {
                                                Thread.sleep(1000);
                                            }

                                            // Files.move without options throws when the target
                                            // exists, which is why the original is removed first.
                                            Files.move(fileTemp.toPath(), file.toPath());

                                            Logger.debug(
                                                    "DownloadSegmentThread",
                                                    "Replacing remuxing file with the original file is completed"
                                            );

                                            DownloadManager.getInstance(
                                                    DownloadSegmentThread.this.context
                                            ).notifyCompleted(
                                                    DownloadSegmentThread.this.state.getTask()
                                            );
                                        } else {
                                            ReturnCode.isCancel(session.getReturnCode());

                                            Logger.error(
                                                    "DownloadSegmentThread",
                                                    "Remuxing download failed"
                                            );

                                            // The downloaded file stays as it is, as the recorders keep theirs.
                                            DownloadManager.getInstance(
                                                    DownloadSegmentThread.this.context
                                            ).notifyCompleted(
                                                    DownloadSegmentThread.this.state.getTask()
                                            );
                                        }
                                    } catch (Exception e) {
                                        // Errors here, such as a failed move, are only logged, and
                                        // completion is then not reported.
                                        Logger.error("DownloadSegmentThread", e.getMessage());
                                        Logger.error("DownloadSegmentThread", ByteArrayUtils.getStackTrace(e));
                                    }
                                }

                            },
                            log -> {
                                onFfmpegLog(log);
                            },
                            statistics -> {
                                onFfmpegStatistics(statistics);
                            }
                    );
                    // The worker thread ends here; the completion callback runs later,
                    // asynchronously.
                    return;
                }
                // Times one segment: if it takes 850 ms, DOWNLOADING is reported with 850 and 1.
                // Downloaded rises by one even for a skipped segment.
                if (next != null) {
                    long step = System.currentTimeMillis();
                    downloadSegment(next);
                    long span = System.currentTimeMillis() - step;
                    this.state.getTask().setDownloaded(this.state.getTask().getDownloaded() + 1);
                    DownloadManager.getInstance(this.context).notifyProgress(this.state.getTask(), DownloadState.DOWNLOADING, span, 1);
                }
                // Every pass sleeps one second, including one that appended a segment, so an empty
                // queue is polled once per second.
                Thread.sleep(1000);
            } catch (Exception e) {
                // Any error, including an interrupted sleep, is logged and the loop continues
                // until the queue is cancelled.
                Logger.error("DownloadSegmentThread", e.getMessage());
                Logger.error("DownloadSegmentThread", ByteArrayUtils.getStackTrace(e));
                e.printStackTrace();
            }
        }
    }
}
