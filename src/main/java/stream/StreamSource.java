package stream;

/**
 * One programme shown by the live/catch-up player: the channel name as title, the programme name
 * as subtitle, its image, and its start and end as epoch milliseconds.
 */
public class StreamSource {
    private final String title;
    private final String subtitle;
    private final String image;
    private final long start;
    private final long end;

    public StreamSource(String title, String subtitle, String image, long start, long end) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
