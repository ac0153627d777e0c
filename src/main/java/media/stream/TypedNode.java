/*
 * Narrows MediaNodeList so that getCurrent and createNode use the node type T.
 */
package media.stream;

import jcifs.CIFSContext;

public interface TypedNode <T extends MediaNode> extends MediaNodeList {
    @Override
    T getCurrent();

    T createNode(CIFSContext context);
}
