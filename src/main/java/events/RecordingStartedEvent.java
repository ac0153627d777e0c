package events;

/** A recording job was handed to its recorder; the plugin tells the web UI. */
public class RecordingStartedEvent {
    private final String taskId;

    public RecordingStartedEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
