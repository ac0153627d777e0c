/*
 * Immutable snapshot of one progress report, built once per report. It holds both a recording type
 * and a download type, plus a status and a download step, so one event class serves recordings and
 * downloads alike.
 */
package events;

import types.DownloadState;
import types.DownloadType;
import types.RecordingState;
import types.RecordingType;

/** Progress or completion of a recording or download, sent to the web UI as a "progress" event. */
public class RecordingEvent {
    private final String taskId;
    private final RecordingType type;
    private final DownloadType downloadType;
    private final RecordingState status;
    private final DownloadState step;
    /**
     * Stored exactly as the reporter computed it; no range is enforced here.
     */
    private final double progress;
    private final double eta;

    /**
     * No argument is checked, so any enum field may be null if the caller passes null.
     */
    public RecordingEvent(String taskId, RecordingType type, DownloadType downloadType, RecordingState status, DownloadState step, double progress, double eta) {
        this.taskId = taskId;
        this.type = type;
        this.downloadType = downloadType;
        this.status = status;
        this.step = step;
        this.progress = progress;
        this.eta = eta;
    }

    public String getTaskId() {
        return taskId;
    }

    public RecordingType getType() {
        return type;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public RecordingState getStatus() {
        return status;
    }

    public DownloadState getStep() {
        return step;
    }

    public double getProgress() {
        return progress;
    }

    public double getEta() {
        return eta;
    }
}
