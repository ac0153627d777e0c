package events;

/** A download job was handed to the download manager; the plugin tells the web UI. */
public class DownloadStartedEvent {
    private final String taskId;

    public DownloadStartedEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
