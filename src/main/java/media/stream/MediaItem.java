/*
 * Extends MediaNode with live, seekable, title and priority accessors.
 */
package media.stream;

public interface MediaItem extends MediaNode {
    boolean isLive();

    boolean isSeekable();

    String getTitle();

    int getPriority();
}
