package app.recording;

/**
 * Pairs a stream with a name; both are fixed at construction.
 */
public class StreamEntry {
    private e7.n_2 stream;
    private String name;

    public StreamEntry(e7.n_2 stream, String name) {
        this.stream = stream;
        this.name = name;
    }

    public e7.n_2 getStream() {
        return this.stream;
    }

    public String getName() {
        return this.name;
    }
}
