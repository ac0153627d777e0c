/*
 * Holds the state shared between one Recording and a worker thread running
 * RecordingPlaylistThread, which receives this object: the playlist and key URLs, maps of
 * downloaded and failed segments, the current, next and last segment, the progress and a stop
 * flag. Duration and stream URL are not stored here; their getters and setters pass through to the
 * Recording. start runs the worker; stop only sets the flag and interrupts nothing.
 */
package app.recording;

import recording.RecordingPlaylistThread;

import java.util.LinkedHashMap;

public class ModernRecorder {
    private Recording recording;
    private Thread worker;
    private double progress;
    private String playlistUrl = null;
    private String keyUrl = null;
    /**
     * LinkedHashMap keeps segments in insertion order; the getters return these same map objects,
     * not copies, so callers see and change the live contents.
     */
    private LinkedHashMap<String, RecordingSegment> pendingSegments = new LinkedHashMap<>();
    private LinkedHashMap<String, RecordingSegment> downloadedSegments = new LinkedHashMap<>();
    private LinkedHashMap<String, RecordingSegment> failedSegments = new LinkedHashMap<>();
    private RecordingSegment currentSegment = null;
    private RecordingSegment nextSegment = null;
    private RecordingSegment lastSegment = null;
    /**
     * volatile, so a stop set from another thread is seen by the worker's next isStopped read.
     */
    private volatile boolean stopped;

    public ModernRecorder(Recording recording) {
        // The worker gets the Recording's Context but runs only once start is called, and a Thread
        // can be started only once.
        this.worker = new Thread(new RecordingPlaylistThread(recording.getContext(), this));
        this.progress = 0;
        this.recording = recording;
        this.stopped = false;
    }

    public RecordingSegment getCurrentSegment() {
        return currentSegment;
    }

    public LinkedHashMap<String, RecordingSegment> getDownloadedSegments() {
        return downloadedSegments;
    }

    public LinkedHashMap<String, RecordingSegment> getFailedSegments() {
        return failedSegments;
    }

    public String getPlaylistUrl() {
        return playlistUrl;
    }

    public String getKeyUrl() {
        return keyUrl;
    }

    public String getTmpDir() {
        return recording.getTmpDir();
    }

    public double getProgress() {
        return progress;
    }

    public double getDuration() {
        return recording.getDuration();
    }

    public String getStreamUrl() {
        return recording.getStreamUrl();
    }

    public String getOutputPath() {
        return recording.getOutputPath();
    }

    public Recording getRecording() {
        return recording;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void start() {
        worker.start();
    }

    public void setLastSegment(RecordingSegment lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setCurrentSegment(RecordingSegment currentSegment) {
        this.currentSegment = currentSegment;
    }

    public RecordingSegment getNextSegment() {
        return nextSegment;
    }

    public void setNextSegment(RecordingSegment nextSegment) {
        this.nextSegment = nextSegment;
    }

    public void setPlaylistUrl(String playlistUrl) {
        this.playlistUrl = playlistUrl;
    }

    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    public void setDuration(double duration) {
        this.recording.setDuration(duration);
    }

    public void stop() {
        this.stopped = true;
    }

    public void setStreamUrl(String streamUrl) {
        this.recording.setStreamUrl(streamUrl);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
