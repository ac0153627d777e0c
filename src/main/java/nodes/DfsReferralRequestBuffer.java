/*
 * Encodes a request buffer as a two-byte tag, then the value as UTF-16LE text, then a two-byte
 * zero terminator. size reports the same byte count, so a caller can size the buffer before
 * calling encode.
 */
package nodes;

import jcifs.internal.util.SMBUtil;

import jcifs.Encodable;

import java.nio.charset.StandardCharsets;

public class DfsReferralRequestBuffer implements Encodable {
    private final String value;
    private final int tag;

    public DfsReferralRequestBuffer(final String value, final int tag) {
        this.value = value;
        this.tag = tag;
    }

    @Override
    public int encode(final byte[] buffer, final int offset) {
        // The caller must leave size() bytes free from offset; nothing here checks bounds.
        SMBUtil.writeInt2(tag, buffer, offset);
        int position = offset + 2;
        final byte[] bytes = value.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
        // two-byte zero terminator
        SMBUtil.writeInt2(0L, buffer, position);
        // Returns the number of bytes written from offset, which equals size().
        return position + 2 - offset;
    }

    @Override
    public int size() {
        // Every char is two bytes in UTF-16LE. Example: "ab" gives 2 + 4 + 2 = 8, matching the
        // encode return.
        return 4 + 2 * value.length();
    }
}
