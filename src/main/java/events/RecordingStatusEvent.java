package events;

import types.RecordingState;
import types.RecordingType;

/** A job's status changed outside its own progress (cancelled, cancel failed); the plugin tells the web UI. */
public class RecordingStatusEvent {
    private final String taskId;
    private final RecordingState status;
    private final RecordingType type;

    public RecordingStatusEvent(String taskId, RecordingState status, RecordingType type) {
        this.taskId = taskId;
        this.status = status;
        this.type = type;
    }

    public String getTaskId() {
        return taskId;
    }

    public RecordingState getStatus() {
        return status;
    }

    public RecordingType getType() {
        return type;
    }
}
