/*
 * A single-method readiness check; MediaSample holds one as its reader.
 */
package media.stream;

public interface ReadyCheck {
    boolean isReady();
}
