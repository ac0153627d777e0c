/*
 * Runs one background loop for the whole process that keeps polling recording playlists. Playlists
 * join a queue and an id map through addRecording. Each pass polls the active playlist, then the
 * head of the queue. cancelRecording marks a playlist to stop and takes it out of both the queue
 * and the map.
 */
package app.recording;

import logging.Logger;
import util.ByteArrayUtils;
import util.ItemQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RecordingManager {

    private Map<String, RTCRecordingPlaylist> byId;
    private ItemQueue<RTCRecordingPlaylist> queue;
    private RTCRecordingPlaylist active;
    private Long startTime;
    /**
     * The instance is built when the class loads, so the polling thread starts then, before any
     * recording is added.
     */
    private static final RecordingManager instance = new RecordingManager();

    private RecordingManager() {
        // The map is synchronized because callers and the polling thread use it from different
        // threads.
        this.byId = Collections.synchronizedMap(new HashMap<>());
        this.queue = new ItemQueue<>();
        startThread();
    }

    public static RecordingManager getInstance() {
        return instance;
    }

    /**
     * An exception ends this thread's loop; after logging it, a new thread takes over the same
     * queue and active playlist.
     */
    private void runSafely() {
        try {
            processQueue();
        } catch (Exception e) {
            Logger.error("RTCRecordingManager", e.getMessage());
            Logger.error("RTCRecordingManager", ByteArrayUtils.stackTraceOf(e));
            restartAfterError();
        }
    }

    private void processQueue() {
        while (true) {
            RTCRecordingPlaylist current = this.active;
            // The active playlist is polled on every pass, including passes that serve queued
            // heads without sleeping.
            if (current != null && !current.isFinished() && !this.active.isStopRequested()) {
                this.active.pollPlaylist();
            }
            // The head is taken once: another thread may remove it meanwhile.
            RTCRecordingPlaylist head = queue.peek();
            if (head != null) {
                // The head is polled once unless it is both finished and stop-requested, then
                // goes to the back of the queue either way. continue skips the sleep, so the
                // queued recordings are polled in turn without pause.
                if (!head.isFinished() || !head.isStopRequested()) {
                    head.pollPlaylist();
                }
                queue.dequeue();
                continue;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }
    }

    private void restartAfterError() {
        Logger.debug("RTCRecordingManager", "Starting a new thread after exception.");
        startThread();
    }

    private void startThread() {
        new Thread(this::runSafely).start();
    }

    public void addRecording(RTCRecordingPlaylist playlist) {
        Logger.debug("RTCRecordingManager", "Adding " + playlist.getTitle() + " to the recording manager");
        queue.enqueue(playlist);
        // A second playlist with the same task id replaces the first one in byId.
        byId.put(playlist.getTaskId(), playlist);
    }

    /**
     * An unknown id does nothing. The active playlist is not cleared here; the loop stops polling
     * it because its stop flag is now set.
     */
    public void cancelRecording(String taskId) {
        if(this.byId.containsKey(taskId)) {
            RTCRecordingPlaylist item = byId.get(taskId);
            Logger.debug("RTCRecordingManager", "Canceling " + item.getTitle() + " from the recording manager");
            item.setStopRequested(true);
            this.removeRecording(item);
        }
    }

    public RTCRecordingPlaylist getActive() {
        return this.active;
    }

    /**
     * Counts the distinct task ids in byId, not the queue entries.
     */
    public int getCount() {
        return byId.size();
    }

    public boolean hasRecording(String taskId) {
        return byId.containsKey(taskId);
    }

    public void removeRecording(RTCRecordingPlaylist item) {
        Logger.debug("RTCRecordingManager", "Removing " + item.getTitle() + " from the recording manager");
        queue.remove(item);
        byId.remove(item.getTaskId());
    }

    public void setActive(RTCRecordingPlaylist playlist) {
        this.active = playlist;
        this.startTime = Long.valueOf(0);
    }
}
