/*
 * A MediaStream that is also a jcifs Response. It adds a format as a DialectVersion, flag and
 * support checks, playback state queries, index and counts, a listener, attachment to another
 * stream, and a readability check given a CIFSContext and a ReadyCheck.
 */
package media.stream;

import jcifs.CIFSContext;
import jcifs.DialectVersion;

import jcifs.util.transport.Response;

public interface MediaTrack extends MediaStream, Response {

 DialectVersion getFormat();

 boolean isSupported(int flag);

 boolean hasTrackSupport(CIFSContext context, boolean enabled);

 void attach(MediaStream mediaStream);

 void setListener(Response streamListener);

 boolean isPlaying();

 boolean isPaused();

 boolean isEnabled();

 boolean isSeeking();

 int getIndex();

 int getCount();

 int getMaxCount();

 int getFlags();

 boolean isReadable(CIFSContext context, ReadyCheck reader);
}
