/*
 * Read-only accessors for the start and end times, positions and segment count of a playback.
 */
package media.stream;

public interface MediaStats {
    long getStartTime();

    long getEndTime();

    long getPosition();

    long getBufferedPosition();

    int getSegmentCount();
}
