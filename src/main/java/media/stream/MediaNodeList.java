package media.stream;

import protocol.RequestMessage;

/**
 * A MediaStream that is also a RequestMessage and holds further MediaNodeLists.
 */
public interface MediaNodeList extends MediaStream, RequestMessage {
    boolean containsItem(MediaNodeList mediaNodeList);

   MediaNodeList duplicate();

   MediaNodeList getLast();

   int size();

   boolean isEmpty();

   void setCapacity(int capacity);

   Integer getLimit();
}
