/*
 * Drains the recorder's map of pending segments in a polling loop, turning each pass's entries
 * into one appended stretch of the output file. The playlist side fills that map and waits for it
 * to empty before it clears its known segments, so removal here is what lets it continue. A pass
 * snapshots the map into a list, downloads every listed segment in parallel and waits for all of
 * them, then appends them in list order and removes them from the map. Once the map is empty and
 * the recording is stopped, the output is remuxed, swapped in or handed to the player, and the
 * task is marked completed before the loop returns.
 */
package recording;

import android.content.Context;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import util.ByteArrayUtils;

import common.PlayerManager;

import types.DownloadState;
import types.SegmentStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import logging.Logger;

import app.recording.StreamRecordingManager;
import app.recording.ModernRecorder;
import app.recording.RecordingSegment;

public class RecordingSegmentThread implements Runnable {
    private Context context;
    private ModernRecorder recording;
    private boolean processing;
    /**
     * Reused on every pass, so it must be cleared after each append and on error, or entries would
     * be downloaded and appended twice.
     */
    private List<RecordingSegment> pendingSegments;

    public RecordingSegmentThread(Context context, ModernRecorder recording) {
        this.context = context;
        this.recording = recording;
        this.processing = false;
        this.pendingSegments = new ArrayList<>();
    }

    /**
     * Each download writes to a fresh random name under the temp dir, so parallel downloads never
     * share a file. The returned future completes only when all of them have; if any completes
     * exceptionally, the join in run throws, and the whole batch stays in the map for the next
     * pass.
     */
    private CompletableFuture<Void> downloadSegments(List<RecordingSegment> segments) {
        List<CompletableFuture<Boolean>> futures = new ArrayList<>();
        for (RecordingSegment thisSegment: segments) {
            futures.add(thisSegment.download(recording.getTmpDir() + "/" + UUID.randomUUID()));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]));
    }

    /**
     * The stream is opened in append mode, so each batch lands after the bytes already written. A
     * failed segment is dropped from the map and never retried. If a copy throws partway, segments
     * already appended are out of the map, and the rest stay there to be downloaded again on the
     * next pass.
     */
    private void appendSegments(List<RecordingSegment> segments) {
        try {
            FileOutputStream outputStream = new FileOutputStream(recording.getOutputPath(), true);

            for (RecordingSegment thisSegment: segments) {
                if(thisSegment.getStatus() == SegmentStatus.FAILED) {
                    recording.getDownloadedSegments().remove(thisSegment.getFileName());

                    Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Segment corrupt " + thisSegment.getFileName() + " discarding");
                    continue;
                }

                Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Processing segment " + thisSegment.getFileName());

                String segmentPath = thisSegment.getLocalPath();

                FileInputStream inputStream = new FileInputStream(segmentPath);

                BufferedInputStream bis = new BufferedInputStream(inputStream);
                byte[] dataBuffer = new byte[1024];
                int readBytes;

                // read returns -1 only at end of file, so a zero-byte read keeps the loop going.
                while ((readBytes = bis.read(dataBuffer)) >= 0) {
                    outputStream.write(dataBuffer, 0, readBytes);
                }

                inputStream.close();
                bis.close();

                File file = new File(segmentPath);
                if (file.exists()) {
                    file.delete();
                }

                // The playlist side reads this back as the link for the next segment it creates.
                recording.setNextSegment(thisSegment);

                // Removed only after the bytes are written and the temp file is deleted, so the
                // playlist side's wait for an empty map means everything is on disk.
                recording.getDownloadedSegments().remove(thisSegment.getFileName());
                thisSegment.setStatus(SegmentStatus.APPENDED);

                Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Segment appended " + thisSegment.getFileName());

                // The recording's progress grows only by the segments that were actually
                // appended.
                recording.getRecording().setProgress(recording.getRecording().getProgress() + thisSegment.getDuration());
            }

            // Notify progress
            StreamRecordingManager.getInstance(context).reportProgress(recording.getRecording(), DownloadState.DOWNLOADING);

            outputStream.close();
        } catch (Exception e) {
            Logger.error("RecordingSegmentThread", e.getMessage());
            Logger.error("RecordingSegmentThread", ByteArrayUtils.toStackTrace(e));

            Logger.error("RecordingSegmentThread", recording.getRecording().getName() + " - Unexpected error");
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        while (true) {
            try {
                if (processing) {
                    Thread.sleep(1000);
                    continue;
                }

                processing = true;

                // The keys are copied into the list first, so the batch is fixed even if the
                // playlist side adds segments while this batch downloads.
                if(recording.getDownloadedSegments().size() > 0) {
                    for(String thisKey : recording.getDownloadedSegments().keySet()) {
                        pendingSegments.add(recording.getDownloadedSegments().get(thisKey));
                    }

                    // Must wait that all segments are downloaded
                    CompletableFuture<Void> result = downloadSegments(pendingSegments);
                    result.join();

                    // Appending pending segment to the recording file
                    appendSegments(pendingSegments);

                    pendingSegments.clear();
                }
                else {
                    // Reached only with an empty map, so every queued segment has been appended or
                    // discarded before the remux starts.
                    if(recording.isStopped()) {
                        Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Processing segments is done.");

                        // Remux the recording into a new file to prevent packet corruption
                        Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Remuxing recording to prevent packet corruption");
                        // The remuxed copy takes the output's last path component with ".ts"
                        // replaced, e.g. "/rec/show.ts" becomes tmpDir + "/show_muxed.ts".
                        String[] separatedDir = recording.getOutputPath().split("/");
                        String fileName = separatedDir[separatedDir.length - 1];
                        String newOutPath = recording.getTmpDir() + "/" + fileName.replace(".ts", "_muxed.ts");
                        // "-c copy" rewrites the container without re-encoding; the paths are
                        // quoted so spaces in them survive.
                        FFmpegSession session = FFmpegKit.execute("-i \"" + recording.getOutputPath() + "\" -c copy \"" + newOutPath + "\"");

                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Remuxing recording is completed");

                            Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Replacing remuxing file with the original file.");

                            boolean isCurrentPlaying = false;

                            // Replace current playing recording with new remuxed file
                            PlayerManager playerManager = PlayerManager.getInstance();
                            // When the player's pipe reads this very file it can't be replaced, so
                            // the pipe is given the remuxed path instead and the copy stays in the
                            // temp dir.
                            if (playerManager.getFifoPipe() != null && playerManager.getFifoPipe().getPath().equals(recording.getOutputPath())) {
                                playerManager.getFifoPipe().setRemuxedPath(newOutPath);
                                isCurrentPlaying = true;

                                Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Replacing remuxing file with the original file can't be done because the file is currently playing.");
                            }

                            if(!isCurrentPlaying) {
                                // Replace the original file with the remuxed file
                                File originalTsFile = new File(recording.getOutputPath());
                                File remuxedTsFile = new File(recording.getTmpDir() + "/" + fileName.replace(".ts", "_muxed.ts"));

                                // The original is deleted first, retrying every second until it is
                                // gone, because Files.move without options fails when the target
                                // already exists.
                                while (originalTsFile.exists() && !originalTsFile.delete()) {
                                    Thread.sleep(1000);
                                }

                                Files.move(remuxedTsFile.toPath(), originalTsFile.toPath());

                                Logger.info("RecordingSegmentThread", recording.getRecording().getName() + " - Replacing remuxing file with the original file is completed");
                            }
                        } else if (ReturnCode.isCancel(session.getReturnCode())) {
                            // On cancel or failure the appended original is kept as is, and the
                            // task is still marked completed below.
                            Logger.error("RecordingSegmentThread", recording.getRecording().getName() + " - Remuxing recording failed");
                        } else {
                            Logger.error("RecordingSegmentThread", recording.getRecording().getName() + " - Remuxing recording failed");
                        }


                        // Once processing segments is done
                        // Mark recording as completed
                        StreamRecordingManager.getInstance(context).markCompleted(recording.getRecording().getTaskId());
                        processing = false;
                        // Returning ends this thread; nothing else restarts it.
                        return;
                    }
                }

                // Reset on every normal pass so the check at the top of the loop lets the next
                // pass start.
                processing = false;
                Thread.sleep(1000);
            } catch (Exception e) {
                Logger.error("RecordingSegmentThread", e.getMessage());
                Logger.error("RecordingSegmentThread", ByteArrayUtils.toStackTrace(e));

                Logger.error("RecordingSegmentThread", recording.getRecording().getName() + " - Unexpected error");
                e.printStackTrace();

                // The pending segments stay in the map and are taken again on the next pass.
                pendingSegments.clear();
                processing = false;
            }
        }
    }
}
