/*
 * Pairs one Recording with a worker thread running a StreamRecorder that is handed this object, so
 * the worker reads the stream URL, output path and temp directory through it and keeps the segment
 * URL here. start launches that thread; stop and setStopped only change the flag that isStopped
 * reports.
 */
package app.recording;

import recording.StreamRecorder;

public class ClassicRecorder {
    private Recording recording;
    private Thread worker;
    private double progress;
    private String streamUrl = null;
    private String segmentUrl = null;
    private boolean stopped;

    public ClassicRecorder(Recording recording) {
        // The thread is built here but runs only when start is called, and a Thread can be started
        // once: a second start throws IllegalThreadStateException.
        this.worker = new Thread(new StreamRecorder(null,this));
        this.progress = 0;
        this.recording = recording;
        this.stopped = false;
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

    public String getSegmentUrl() {
        return segmentUrl;
    }

    public String getTmpDir() {
        return recording.getTmpDir();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void start() {
        worker.start();
    }

    public void stop() {
        this.stopped = true;
    }

    public void setSegmentUrl(String segmentUrl) {
        this.segmentUrl = segmentUrl;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

}
