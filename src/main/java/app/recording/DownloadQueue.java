/*
 * Holds the state of a catch-up download, which a DownloadPlaylistThread built with this queue
 * works through on its own thread. Segment nodes are kept in id-keyed maps and also as a linked
 * list from head to tail, with a current cursor. The paths and the stream address come from the
 * owning DownloadTask. start launches the worker, while pause and cancel only raise flags for it
 * to read.
 */
package app.recording;

import java.util.HashMap;

import recording.DownloadPlaylistThread;

public class DownloadQueue {
    private String mediaId;
    private String mediaName;

    private HashMap<String, DownloadNode> pendingQueue;
    private HashMap<String, DownloadNode> activeQueue;
    private HashMap<String, DownloadNode> doneQueue;
    //DownloadNode order
    private DownloadNode head;
    private DownloadNode tail;
    private DownloadNode current;
    private boolean paused;
    /**
     * It is volatile, so the worker sees a cancel from another thread on its next read without
     * locking; paused is a plain field.
     */
    private volatile boolean cancelled;
    private DownloadTask task;
    private double elapsed;
    /**
     * It is created in the constructor but run only by start, and a Thread can be started only
     * once, so start must be called a single time.
     */
    private Thread worker;

    public DownloadQueue(DownloadTask task) {
        this.mediaId = null;
        this.mediaName = null;
        this.pendingQueue = new HashMap<>();
        this.activeQueue = new HashMap<>();
        this.doneQueue = new HashMap<>();
        this.head = null;
        this.tail = null;
        this.current = null;
        this.worker = new Thread(new DownloadPlaylistThread(task.getContext(), this));
        this.elapsed = 0;
        this.task = task;
        this.paused = false;
    }

    public void pause() {
        this.paused = true;
    }

    /** Stops the segment worker: nothing more is downloaded, remuxed or completed. */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public DownloadTask getTask() {
        return this.task;
    }

    public DownloadNode getCurrent() {
        return this.current;
    }

    /**
     * These getters read through to the task, so they return the task's values as they stand at
     * each call.
     */
    public String getStreamUrl() {
        return task.getStreamUrl();
    }

    public DownloadNode getHead() {
        return this.head;
    }

    public DownloadNode getTail() {
        return this.tail;
    }

    public String getOutputPath() {
        return task.getOutputPath();
    }

    public HashMap<String, DownloadNode> getActiveQueue() {
        return this.activeQueue;
    }

    public HashMap<String, DownloadNode> getDoneQueue() {
        return this.doneQueue;
    }

    public String getMediaName() {
        return this.mediaName;
    }

    public String getTmpFolder() {
        return task.getTmpFolder();
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setCurrent(DownloadNode current) {
        this.current = current;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setHead(DownloadNode head) {
        this.head = head;
    }

    public void setTail(DownloadNode tail) {
        this.tail = tail;
    }

    public void setMediaId(String id) {
        this.mediaId = id;
    }

    public void setMediaName(String name) {
        this.mediaName = name;
    }

    public void start() {
        this.worker.start();
    }

}
