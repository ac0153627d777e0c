/*
 * Immutable holder for one catch-up download job: the constructor sets every value once and the
 * getters only read them back, so a request cannot change after it is posted.
 */
package events;

/** A catch-up download job, posted by RecordingManagerPlugin.download; RecordingService.onDownload runs it. */
public class DownloadCatchupRequest {
    /**
     * Task id by which later progress and cancel messages name this job; getId returns it.
     */
    private final String taskId;
    private final String url;
    private final String fileName;
    /**
     * Kept exactly as passed; no unit or range is checked here.
     */
    private final int duration;
    private final String title;
    private final String description;
    private final String date;
    private final String channelName;
    private final String posterUrl;
    private final int playlistId;

    /**
     * Arguments are stored in the order given with no checks, so null strings and zero or negative
     * numbers pass straight through. Several neighbouring parameters are all Strings, so swapping
     * two of them still compiles.
     */
    public DownloadCatchupRequest(String taskId, String url, String fileName, int duration, String title, String description, String date, String channelName, String posterUrl, int playlistId) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
        this.duration = duration;
        this.title = title;
        this.description = description;
        this.date = date;
        this.channelName = channelName;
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

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public int getPlaylistId() {
        return playlistId;
    }
}
