/*
 * Immutable holder for one TV episode download job. It has the same fields as the movie request
 * except tmdbId, and its values are set once and then only read.
 */
package events;

/** A TV show episode download job, posted by RecordingManagerPlugin.downloadTVShow; RecordingService.onDownloadTVShow runs it. */
public class DownloadTvShowRequest {
    /**
     * Job id, returned by getId and used to match later progress and cancel messages.
     */
    private final String taskId;
    private final String url;
    private final String fileName;
    private final String title;
    private final String description;
    private final String posterUrl;
    private final int playlistId;

    /**
     * Stores each argument unchanged; there is no validation.
     */
    public DownloadTvShowRequest(String taskId, String url, String fileName, String title, String description, String posterUrl, int playlistId) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.playlistId = playlistId;
    }

    public String getId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public int getPlaylistId() {
        return playlistId;
    }
}
