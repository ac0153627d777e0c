package types;

/** What a download is, sent to the web UI as "downloadType"; it also picks the download's folder and method. */
public enum DownloadType {
    CATCHUP,
    MOVIE,
    TVSHOW
}
