/*
 * Builds an SMB2 request for jcifs with command code 8. The caller fills the key, offset, length
 * and remaining-bytes values through the constructor and setters. writeBytesWireFormat then lays
 * them into a fixed 49-byte body. createResponse makes the Smb2ReadResponse that receives the
 * reply, handing it the token buffer and length given at construction. A setter takes effect only
 * if it runs before the packet is written, because the fields are read at write time.
 */
package smb2.packets;

import jcifs.CIFSContext;
import jcifs.Configuration;
import jcifs.internal.smb2.RequestWithFileId;
import jcifs.internal.smb2.ServerMessageBlock2Request;
import jcifs.internal.smb2.io.Smb2ReadResponse;
import jcifs.internal.util.SMBUtil;

public class Smb2ReadRequest extends ServerMessageBlock2Request<Smb2ReadResponse> implements RequestWithFileId {

    /**
     * The 16-byte identifier copied into the body; the constructor sets it, and setFileId can
     * replace it.
     */
    private byte[] key;

    private final int tokenLength;
    private final byte[] token;

    private long sessionId;

    private byte securityMode;

    /**
     * Of these three, only maxReadSize is assigned (by setReadLength); the other two keep their
     * default 0 when written.
     */
    private int maxTransactSize;
    private int maxReadSize;
    private int maxWriteSize;

    /**
     * Holds the value passed to setRemainingBytes; it is written as the third 4-byte field after
     * the key.
     */
    private int capabilities;

    private byte flags;

    public Smb2ReadRequest(Configuration session, byte[] key, byte[] token, int tokenLength) {
        // 8 is the command code handed to the jcifs base class.
        super(session, 8);
        this.key = key;
        this.token = token;
        this.tokenLength = tokenLength;
    }

    @Override
    protected int readBytesWireFormat(byte[] buffer, int offset) {
        // Nothing is parsed into the request itself; the reply is decoded by the object
        // createResponse builds.
        return 0;
    }

    @Override
    public void setFileId(byte[] buffer) {
        // Replaces the key that later writeBytesWireFormat calls copy into the packet.
        this.key = buffer;
    }

    /**
     * Writes 49 bytes (2+1+1+4+8+16+4+4+4+2+2+1), matching the StructureSize value.
     */
    @Override
    protected int writeBytesWireFormat(byte[] out, int offset) {
        int start = offset;

        // StructureSize
        SMBUtil.writeInt2(49, out, offset); offset += 2;

        // flags
        out[offset]= flags; offset += 1;

        // flags and securityMode are never assigned in this class, so both go out as 0.
        out[offset] = securityMode; offset++;

        SMBUtil.writeInt4(maxReadSize, out, offset); offset += 4;

        // The value from setOffset, written as an 8-byte field right after the read length.
        SMBUtil.writeInt8(sessionId, out, offset); offset += 8;

        // Only the first 16 bytes of key are copied; a shorter array throws
        // IndexOutOfBoundsException.
        System.arraycopy(key, 0, out, offset, 16);
        offset += 16;

        SMBUtil.writeInt4(maxWriteSize, out, offset); offset += 4;

        SMBUtil.writeInt4(maxTransactSize, out, offset); offset += 4;

        SMBUtil.writeInt4(capabilities, out, offset); offset += 4;

        // Two zeroed 2-byte fields and a final zero byte bring the body to its 49 bytes.
        SMBUtil.writeInt2(0, out, offset ); offset += 2;
        SMBUtil.writeInt2(0, out, offset ); offset += 2;

        out[offset] = (byte)0x00; offset++;

        return offset - start;
    }

    @Override
    protected Smb2ReadResponse createResponse(CIFSContext head, ServerMessageBlock2Request<Smb2ReadResponse> header) {
        // token and tokenLength from the constructor pass straight to the body.
        Smb2ReadResponse body = new Smb2ReadResponse(head.getConfig(), this.token, this.tokenLength);
        return body;
    }

    public void setOffset(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setReadLength(int maxReadSize) {
        this.maxReadSize = maxReadSize;
    }

    public void setRemainingBytes(int capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public int size() {
        // The argument is 113, which is 64 plus the 49 bytes writeBytesWireFormat writes.
        return size8(64 * 2 - 15);
    }
}
