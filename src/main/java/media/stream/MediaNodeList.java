/*
 * A MediaStream that is also a jcifs Request and adds list operations for membership, duplication,
 * last element, size, emptiness, capacity and limit.
 */
package media.stream;

import jcifs.util.transport.Request;

public interface MediaNodeList extends MediaStream, Request {
    boolean containsItem(MediaNodeList mediaNodeList);

   MediaNodeList duplicate();

   MediaNodeList getLast();

   int size();

   boolean isEmpty();

   void setCapacity(int capacity);

   Integer getLimit();
}
