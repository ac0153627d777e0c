/*
 * Encodes an SMB2 WRITE request for jcifs. The 16-byte file id comes from the constructor or
 * setFileId, and the payload slice and file position come from setData and setOffset.
 * writeBytesWireFormat writes a 48-byte fixed part, then the payload, and back-fills the
 * data-offset field once the payload position is known.
 */
package smb2.packets;

import jcifs.CIFSContext;
import jcifs.Configuration;
import jcifs.internal.smb2.RequestWithFileId;
import jcifs.internal.smb2.ServerMessageBlock2Request;
import jcifs.internal.util.SMBUtil;

public class Smb2WriteRequest extends ServerMessageBlock2Request<Smb2WriteResponse> implements RequestWithFileId {

    private byte[] buffer;

    private byte[] data;
    private int dataLength;
    private int dataOffset;

    private long fileOffset;
    private int remainingBytes;
    private int flags;
    private int channel;

    public Smb2WriteRequest(Configuration session, byte[] buffer) {
        // 9 is the SMB2 WRITE command code handed to the jcifs base request.
        super(session, 9);
        this.buffer = buffer;
    }

    @Override
    protected int readBytesWireFormat(byte[] buffer, int offset) {
        return 0;
    }

    @Override
    public void setFileId(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    protected int writeBytesWireFormat(byte[] out, int offset) {
        int start = offset;

        // StructureSize
        SMBUtil.writeInt2(49, out, offset);
        offset += 2;

        // position of the data offset field, filled in once the header is written
        int dataOffsetOffset = offset;
        offset += 2;

        // length
        SMBUtil.writeInt4(dataLength, out, offset);
        offset += 4;

        SMBUtil.writeInt8(fileOffset, out, offset);
        offset += 8;

        // Copies the first 16 bytes of the file id; a shorter array makes arraycopy throw.
        System.arraycopy(buffer, 0, out, offset, 16);
        offset += 16;

        SMBUtil.writeInt4(flags, out, offset);
        offset += 4;

        SMBUtil.writeInt4(channel, out, offset);
        offset += 4;

        SMBUtil.writeInt2(0, out, offset);
        offset += 2;
        SMBUtil.writeInt2(0, out, offset);
        offset += 2;

        SMBUtil.writeInt4(remainingBytes, out, offset);
        offset += 4;

        // Filled in here because offset now marks where the payload starts, measured from getHeaderStart().
        SMBUtil.writeInt2(offset - getHeaderStart(), out, dataOffsetOffset);
        // With out.length 1000 and the payload starting at offset 200, a dataLength of 800 fits
        // exactly and 801 throws.
        if (offset + dataLength > out.length) {
            String msg = String.format("Data exceeds buffer size ( remain buffer: %d data length: %d)", out.length - offset, dataLength);
            throw new IllegalArgumentException(msg);
        }
        // setData must have run first, with start + length inside bytes.
        System.arraycopy(data, dataOffset, out, offset, dataLength);
        offset += dataLength;


        return offset - start;
    }

    @Override
    protected Smb2WriteResponse createResponse(CIFSContext head, ServerMessageBlock2Request<Smb2WriteResponse> header) {
        Smb2WriteResponse body = new Smb2WriteResponse(head.getConfig());
        return body;
    }

    public void setData(byte[] bytes, int start, int length) {
        this.data = bytes;
        this.dataOffset = start;
        this.dataLength = length;
    }

    public void setOffset(long offset) {
        this.fileOffset = offset;
    }

    @Override
    public int size() {
        // 112 is the 64-byte SMB2 header plus the 48-byte fixed body. size8 rounds up to a
        // multiple of 8, so 100 bytes of data give 212, reported as 216.
        return size8(dataLength + 112);
    }
}
