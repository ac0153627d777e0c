package media.stream;

import protocol.ResponseMessage;

 /**
  * A MediaStream that is also a ResponseMessage, linked to its list and next node.
  */
 public interface MediaNode extends MediaStream, ResponseMessage {

  void setList(MediaNodeList mediaNodeList);

  boolean isLeaf();

  MediaNode getNext();

 }
