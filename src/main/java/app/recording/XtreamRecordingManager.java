/*
 * Runs XtreamRecorder jobs on one background thread, started when the single instance is created
 * as the class initializes. The loop polls an optional active recording, runs a CatchupStream's
 * fetcher until it reports finished, and takes turns over the queued recorders. Recorders are
 * tracked twice, in a synchronized map by task id for lookup and counting and in the queue the
 * loop walks; addRecording and removeRecording change both. An exception in the loop ends that
 * thread and starts a replacement.
 */
package app.recording;

import util.ByteArrayUtils;
import util.ItemQueue;

import logging.Logger;

import xtream.catchup.CatchupStream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class XtreamRecordingManager {
    private Map<String,XtreamRecorder> recordings = Collections.synchronizedMap(new HashMap<>());
    private ItemQueue<XtreamRecorder> queue = new ItemQueue<>();
    /**
     * Eager: the instance, and with it the loop thread, exists before any getInstance call
     * returns.
     */
    private static final XtreamRecordingManager instance = new XtreamRecordingManager();
    private XtreamRecorder activeRecording;
    private CatchupStream scheduler;

    private XtreamRecordingManager() {
        startThread();
    }

    public static XtreamRecordingManager getInstance() {
        return instance;
    }

    private void startThread() {
        new Thread(this::runSafely).start();
    }

    private void runSafely() {
        try {
            // Only an Exception is caught; an Error thrown by the loop ends the thread and no
            // replacement starts.
            processLoop();
        }catch (Exception e){
            Logger.error("XtreamRecordingManager",e.getMessage());
            Logger.error("XtreamRecordingManager",ByteArrayUtils.stackTraceOf(e));
            // The replacement runs on a new thread and this one returns; the queue, map, scheduler
            // and active recording carry over because they live on the singleton.
            restartThread();
        }
    }

    /**
     * Each pass polls the active recording, runs the scheduler's fetcher while it is unfinished,
     * then handles at most one queued recording. The loop sleeps one second each round.
     */
    private void processLoop() {
        while (true){
            if (activeRecording != null){
                activeRecording.pollPlaylist();
            }
            if (scheduler != null && !scheduler.isFinished()){
                scheduler.getFetcher().run();
            }
            // The head is taken once: another thread may remove it meanwhile.
            XtreamRecorder head = queue.peek();
            if (head != null){
                // A recorder that has both reached its duration and been stopped is not polled,
                // but is still dequeued below like any other.
                if (head.isDurationReached() && head.isStopped()){

                }else{
                    head.pollPlaylist();
                }
                // The head goes to the back of the queue after this pass, whether or not it was polled.
                queue.dequeue();
                // One round a second: a live playlist gains a segment no faster than that.
                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
            }else {
                try {
                    Thread.sleep(1000);
                }catch (Exception ignored){
                }
            }
        }
    }

    private void restartThread() {
        Logger.info("XtreamRecordingManager","Starting a new thread after exception.");
        startThread();
    }

    public void addRecording(XtreamRecorder recording) {
        Logger.info("XtreamRecordingManager","Adding "+ recording.getTitle() + " to the recording manager");
        this.queue.enqueue(recording);
        // A second recorder with the same task id replaces the first in the map, so getCount
        // counts that id once.
        this.recordings.put(recording.getTaskId(),recording);
    }

    public void cancelRecording(String taskId) {
        // An unknown task id does nothing.
        if (this.recordings.containsKey(taskId)){
            XtreamRecorder recording = this.recordings.get(taskId);
            Logger.info("XtreamRecordingManager","Canceling "+ recording.getTitle() + " from the recording manager");
            // Set before removal, so isStopped is already true for a loop pass that holds this
            // recorder as its head.
            recording.setStopped(true);
            removeRecording(recording);
        }
    }

    public XtreamRecorder getActiveRecording() {
        return activeRecording;
    }

    public int getCount(){
        return this.recordings.size();
    }

    public boolean hasRecording(String taskId) {
        return this.recordings.containsKey(taskId);
    }

    public void removeRecording(XtreamRecorder recording) {
        Logger.info("XtreamRecordingManager","Removing "+ recording.getTitle() + " from the recording manager");
        this.queue.remove(recording);
        this.recordings.remove(recording.getTaskId());
    }

    public void setScheduler(CatchupStream scheduler) {
        this.scheduler = scheduler;
    }

    public void setActiveRecording(XtreamRecorder activeRecording) {
        this.activeRecording = activeRecording;
    }
}
