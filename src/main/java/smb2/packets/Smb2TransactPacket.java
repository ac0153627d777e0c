package smb2.packets;

import g7.h_2;

public class Smb2TransactPacket extends v7.c_2<y7.b_2> implements v7.a_2 {

    private byte[] key;

    private final int tokenLength;
    private final byte[] token;

    private long sessionId;

    private byte securityMode;

    private int maxTransactSize;
    private int maxReadSize;
    private int maxWriteSize;

    private int capabilities;

    private byte flags;

    public Smb2TransactPacket(h_2 session, byte[] key, byte[] token, int tokenLength) {
        super(session, 8);
        this.key = key;
        this.token = token;
        this.tokenLength = tokenLength;
    }

    @Override
    protected int O0(byte[] buffer, int offset) {
        return 0;
    }

    @Override
    public void Y(byte[] buffer) {
        // Replaces the key that later Z0 calls copy into the packet.
        this.key = buffer;
    }

    /**
     * Writes 49 bytes (2+1+1+4+8+16+4+4+4+2+2+1), matching the StructureSize value.
     */
    @Override
    protected int Z0(byte[] out, int offset) {
        int start = offset;

        // StructureSize
        e8.a_2.f(49, out, offset); offset += 2;

        // flags
        out[offset]= flags; offset += 1;

        out[offset] = securityMode; offset++;

        e8.a_2.g(maxReadSize, out, offset); offset += 4;

        e8.a_2.h(sessionId, out, offset); offset += 8;

        // Only the first 16 bytes of key are copied; a shorter array throws
        // IndexOutOfBoundsException.
        System.arraycopy(key, 0, out, offset, 16);
        offset += 16;

        e8.a_2.g(maxWriteSize, out, offset); offset += 4;

        e8.a_2.g(maxTransactSize, out, offset); offset += 4;

        e8.a_2.g(capabilities, out, offset); offset += 4;

        e8.a_2.f(0, out, offset ); offset += 2;
        e8.a_2.f(0, out, offset ); offset += 2;

        out[offset] = (byte)0x00; offset++;

        return offset - start;
    }

    @Override
    protected y7.b_2 b1(g7.c_2 head, v7.c_2<y7.b_2> header) {
        // token and tokenLength from the constructor pass straight to the body.
        y7.b_2 body = new y7.b_2(head.f(), this.token, this.tokenLength);
        return body;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setMaxReadSize(int maxReadSize) {
        this.maxReadSize = maxReadSize;
    }

    public void setCapabilities(int capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public int size() {
        // The argument is 113, which is 64 plus the 49 bytes Z0 writes.
        return v7.b_2.X0(64 * 2 - 15);
    }
}
