/*
 * Immutable holder for one movie download job, set once by the constructor and only read
 * afterwards. Unlike the catch-up request it has no duration, date or channel, and it carries a
 * tmdbId instead.
 */
package events;

/** A movie download job, posted by RecordingManagerPlugin.downloadMovie; RecordingService.onDownloadMovie runs it. */
public class DownloadMovieRequest {
    /**
     * Task id returned by getId, by which progress and cancel messages name this job.
     */
    private final String taskId;
    private final String url;
    private final String fileName;
    private final String title;
    private final String description;
    private final String posterUrl;
    private final String tmdbId;
    private final int playlistId;

    /**
     * Nothing is checked, so nulls and any playlistId are kept as given.
     */
    public DownloadMovieRequest(String taskId, String url, String fileName, String title, String description, String posterUrl, String tmdbId, int playlistId) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.tmdbId = tmdbId;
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

    public String getTmdbId() {
        return tmdbId;
    }

    public int getPlaylistId() {
        return playlistId;
    }
}
