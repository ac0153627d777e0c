/*
 * Immutable holder for one live recording job. Unlike the download requests it names a channel, by
 * id and command, rather than a URL, and it also carries the duration, date and guide details of
 * the programme.
 */
package events;

/** A record job, posted by RecordingManagerPlugin.record and by the scheduler; RecordingService.onRecord runs it. */
public class RecordRequest {
    /**
     * Task id returned by getId; progress and cancel messages refer to the job by it.
     */
    private final String taskId;
    private final String channelId;
    /**
     * Kept beside channelId and passed on untouched; this class never reads it.
     */
    private final String channelCmd;
    private final String fileName;
    private final int duration;
    private final String title;
    private final String description;
    private final String date;
    private final String channelName;
    private final String posterUrl;
    private final int playlistId;

    /**
     * The eleven arguments are stored in the declared order with no checks. Seven adjacent String
     * parameters mean a swapped pair, such as title and description, still compiles.
     */
    public RecordRequest(String taskId, String channelId, String channelCmd, String fileName, int duration, String title, String description, String date, String channelName, String posterUrl, int playlistId) {
        this.taskId = taskId;
        this.channelId = channelId;
        this.channelCmd = channelCmd;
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

    public String getChannelId() {
        return channelId;
    }

    public String getChannelCmd() {
        return channelCmd;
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
