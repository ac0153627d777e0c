package types;

/** Status of a recording or download job, sent to the web UI as "status". */
public enum RecordingState {
    STARTED,
    IN_PROGRESS,
    COMPLETED,
    CANCELED,
    CANCEL_ERROR
}
