package media.stream;

import base.MediaContext;
import base.MediaFormat;

import protocol.ResponseMessage;

/**
 * A stream with a format, flags and an index out of a count. isReadable takes a context and a
 * ReadyCheck.
 */
public interface MediaTrack extends MediaStream, ResponseMessage {

 MediaFormat getFormat();

 boolean isSupported(int flag);

 boolean hasTrackSupport(MediaContext context, boolean enabled);

 void attach(MediaStream mediaStream);

 void setListener(ResponseMessage streamListener);

 boolean isPlaying();

 boolean isPaused();

 boolean isEnabled();

 boolean isSeeking();

 int getIndex();

 int getCount();

 int getMaxCount();

 int getFlags();

 boolean isReadable(MediaContext context, ReadyCheck reader);
}
