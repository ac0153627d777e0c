/*
 * Keeps one registry of running downloads for the whole process, keyed by task id, and turns task
 * callbacks into RecordingEvent posts on the event bus. addTask stores and starts a task, and
 * removeTask drops and stops it. A task's streamer calls notifyProgress and notifyCompleted as
 * bytes arrive.
 */
package app.recording;

import android.content.Context;

import bus.EventBusHolder;
import com.google.common.eventbus.EventBus;
import events.RecordingEvent;
import types.DownloadState;
import types.RecordingState;
import types.RecordingType;

import java.util.HashMap;

public class DownloadManager {

    private Context context;
    private static DownloadManager instance;
    private HashMap<String, DownloadTask> tasks;
    /**
     * Events are posted through this static bus, which is taken from EventBusHolder when the class
     * loads.
     */
    public static EventBus bus = EventBusHolder.getInstance();

    private DownloadManager(Context context) {
        this.context = context;
        this.tasks = new HashMap<>();
        EventBusHolder.getInstance().register(this);
    }

    /**
     * The context of the first call builds the instance, and contexts passed on later calls are
     * ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if(instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void addTask(String taskId, DownloadTask task){
        this.tasks.put(taskId, task);
        task.start();
    }

    public void removeTask(String taskId) {
        //first we will find the task
        DownloadTask task = this.tasks.get(taskId);
        // An unknown id does nothing.
        if(task != null) {
            this.tasks.remove(taskId);
            task.stop();
        }
    }

    /**
     * Drops the task from the registry, then posts COMPLETED with progress 1.0 and 0.0 as the last
     * value.
     */
    public void notifyCompleted(DownloadTask task) {
        this.tasks.remove(task.getTaskId());
        //now I will post to the bus the event for completion.
        RecordingEvent event = new RecordingEvent(task.getTaskId(), RecordingType.DOWNLOAD,
                task.getType(), RecordingState.COMPLETED, null, 1.0, 0.0);
        bus.post(event);
    }

    public HashMap<String, DownloadTask> getTasks() {
        return this.tasks;
    }

    public void notifyProgress(DownloadTask task, DownloadState state, double delta, double amount) {
        // Remaining bytes divided by the bytes of the last interval, times that interval's length,
        // estimates the time left in the unit of delta: 8,000,000 bytes left after 1,000,000 bytes
        // in 2000 ms gives 16,000.
        double bytes = (task.getTotal() - task.getDownloaded()) / amount * delta;
        RecordingEvent event = new RecordingEvent(task.getTaskId(), RecordingType.DOWNLOAD,
                task.getType(), RecordingState.IN_PROGRESS, state, task.getProgress(), bytes);
        bus.post(event);
    }
}
