package media.stream;

import base.BaseException;

/**
 * Carries only a message. MediaStream.read declares this exception.
 */
public class MediaException extends BaseException {
 public MediaException(String message) {
  super(message);
 }
}
