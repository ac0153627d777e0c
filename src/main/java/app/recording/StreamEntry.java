/*
 * Pairs a parsed m3u8 media playlist with a name; both are set at construction and only read back.
 */
package app.recording;

import io.lindstrom.m3u8.model.MediaPlaylist;

public class StreamEntry {
    private MediaPlaylist stream;
    private String name;

    public StreamEntry(MediaPlaylist stream, String name) {
        this.stream = stream;
        this.name = name;
    }

    public MediaPlaylist getStream() {
        return this.stream;
    }

    public String getName() {
        return this.name;
    }
}
