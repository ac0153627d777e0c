package types;

/** Step of a running job, sent to the web UI as "step". */
public enum DownloadState {
    DOWNLOADING,
    REMUXING
}
