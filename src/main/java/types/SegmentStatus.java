package types;

/** Life of one HLS segment in a recorder or downloader queue. */
public enum SegmentStatus {
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    DECRYPTED,
    APPENDING,
    APPENDED,
    FAILED
}
