/*
 * Base contract for the media types, built on jcifs Message. It covers a signing digest as source,
 * mode and enabled flags, buffer reads and writes with lengths, a current node, sizes, timestamps,
 * clearing and availability.
 */
package media.stream;

import jcifs.internal.SMBSigningDigest;
import jcifs.util.transport.Message;

public interface MediaStream extends Message {

    SMBSigningDigest getSource();
    void setSource(SMBSigningDigest source);

    void setMode(int mode);
    void setEnabled(boolean enabled);

    /**
     * Only read declares MediaException; write declares no checked exception.
     */
    int read(byte[] buffer, int length) throws MediaException;
    int write(byte[] buffer, int length);

    MediaNode getCurrent();
    void setCurrent(MediaNode current);
    void setBufferSize(int size);

    void setLength(long length);
    void setTimestamp(long timestamp);

    void clear();
    int available();
}
