package progress;

/**
 * Posted on the shared bus while an EPG source syncs: the source's name and its status
 * (IN_PROGRESS, then COMPLETED or FAILED). EPGManagerPlugin relays it to the web UI as "progress".
 */
public class ProgressEvent {
    private final String name;
    private final String status;

    public ProgressEvent(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
