package smb2.packets;

import g7.h_2;

public class Smb2WritePacket extends v7.c_2<Smb2SimpleResponse> implements v7.a_2 {

    private byte[] buffer;

    private byte[] data;
    private int dataLength;
    private int dataOffset;

    private long fileOffset;
    private int remainingBytes;
    private int flags;
    private int channel;

    public Smb2WritePacket(h_2 session, byte[] buffer) {
        super(session, 9);
        this.buffer = buffer;
    }

    @Override
    protected int O0(byte[] buffer, int offset) {
        return 0;
    }

    @Override
    public void Y(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * The fixed part is 48 bytes (2+2+4+8+16+4+4+2+2+4), so this returns 48 plus dataLength.
     */
    @Override
    protected int Z0(byte[] out, int offset) {
        int start = offset;

        // StructureSize
        e8.a_2.f(49, out, offset);
        offset += 2;

        // position of the data offset field, filled in once the header is written
        int dataOffsetOffset = offset;
        offset += 2;

        // length
        e8.a_2.g(dataLength, out, offset);
        offset += 4;

        e8.a_2.h(fileOffset, out, offset);
        offset += 8;

        // buffer must hold at least 16 bytes.
        System.arraycopy(buffer, 0, out, offset, 16);
        offset += 16;

        e8.a_2.g(flags, out, offset);
        offset += 4;

        e8.a_2.g(channel, out, offset);
        offset += 4;

        e8.a_2.f(0, out, offset);
        offset += 2;
        e8.a_2.f(0, out, offset);
        offset += 2;

        e8.a_2.g(remainingBytes, out, offset);
        offset += 4;

        // Filled in here because offset now marks where the payload starts, measured from C0().
        e8.a_2.f(offset - C0(), out, dataOffsetOffset);
        // When this throws, the fixed fields are already written into out.
        if (offset + dataLength > out.length) {
            String msg = String.format("Data exceeds buffer size ( remain buffer: %d data length: %d)", out.length - offset, dataLength);
            throw new IllegalArgumentException(msg);
        }
        // setData is needed even for a zero length, since arraycopy throws on a null array.
        System.arraycopy(data, dataOffset, out, offset, dataLength);
        offset += dataLength;


        return offset - start;
    }

    @Override
    protected Smb2SimpleResponse b1(g7.c_2 head, v7.c_2<Smb2SimpleResponse> header) {
        Smb2SimpleResponse body = new Smb2SimpleResponse(head.f());
        return body;
    }

    public void setData(byte[] bytes, int start, int length) {
        this.data = bytes;
        this.dataOffset = start;
        this.dataLength = length;
    }

    public void setFileOffset(long offset) {
        this.fileOffset = offset;
    }

    @Override
    public int size() {
        // 112 is 64 plus the 48 fixed bytes.
        return v7.b_2.X0(dataLength + 112);
    }
}
