/*
 * A MediaStream that is also a jcifs Response and links to a MediaNodeList and a next node.
 */
package media.stream;

import jcifs.util.transport.Response;

 public interface MediaNode extends MediaStream, Response {

  void setList(MediaNodeList mediaNodeList);

  boolean isLeaf();

  MediaNode getNext();

 }
