/*
 * A CIFSException carrying only a message; MediaStream.read declares it.
 */
package media.stream;

import jcifs.CIFSException;

public class MediaException extends CIFSException {
 public MediaException(String message) {
  super(message);
 }
}
