/*
 * Decodes the reply to an Smb2WriteRequest. readBytesWireFormat checks the structure size and
 * stores the count that getCount returns.
 */
package smb2.packets;

import jcifs.Configuration;
import jcifs.internal.smb2.ServerMessageBlock2Response;
import jcifs.internal.util.SMBUtil;

import jcifs.internal.SMBProtocolDecodingException;

public class Smb2WriteResponse extends ServerMessageBlock2Response {

    private int available;
    private int remaining;

    public Smb2WriteResponse(Configuration config) {
        super(config);
    }

    /**
     * Consumes 16 bytes: 4 starting with the checked 17, then available, remaining and 4 unread. A
     * mismatch throws SMBProtocolDecodingException before any field changes.
     */
    @Override
    protected int readBytesWireFormat(byte[] buffer, int offset) throws SMBProtocolDecodingException {
        int start = offset;

        if (SMBUtil.readInt2(buffer, offset) != 17) {
            throw new SMBProtocolDecodingException("Expected structureSize = 17");
        }

        // Skips the 2-byte structure size and 2 further bytes that are not read.
        offset += 4;
        this.available = SMBUtil.readInt4(buffer, offset);
        offset += 4;
        remaining = SMBUtil.readInt4(buffer, offset);
        offset += 4;

        // The last 4 bytes are skipped unread; remaining is stored, but no method here reads it.
        offset += 4;
        return offset - start;
    }

    @Override
    protected int writeBytesWireFormat(byte[] out, int offset) {
        // This object is only decoded from a reply, so it writes nothing.
        return 0;
    }

    public final int getCount() {
        return available;
    }
}
