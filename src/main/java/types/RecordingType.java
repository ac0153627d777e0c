package types;

/** Kind of job, sent to the web UI as "type". */
public enum RecordingType {
    RECORDING,
    DOWNLOAD
}
