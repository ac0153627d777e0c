/*
 * Declares a DFS referral that can also be edited and linked into a tree: field setters, a parent
 * link, children keyed by string, a next link and a directory test.
 */
package nodes;

import jcifs.DfsReferralData;

import java.util.Map;

public interface FileNode extends DfsReferralData {
    void clear();

    FileNode next();

    boolean hasParent();

    void setParent(final FileNode fileNode);

    void setTitle(final String title);

    FileNode addChild(final DfsReferralData child);

    void setChildren(final Map<String, FileNode> children);

    void setPath(String path);

    void setKind(final int kind);

    void setSource(final String source);

    void setName(final String name);

    boolean isDirectory();
}
