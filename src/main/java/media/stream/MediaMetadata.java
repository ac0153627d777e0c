/*
 * Extends MediaStream with getters for URL, name, description and user agent, and setters for
 * title, credentials and muting.
 */
package media.stream;

public interface MediaMetadata extends MediaStream {
 String getUrl();

 String getName();

 String getDescription();

 void setTitle(String title);

 String getUserAgent();

 void setCredentials(String username, String password, String domain);

 void setMuted(boolean muted);
}
