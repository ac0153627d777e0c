/*
 * Holds one 64-bit end-of-file value, reported at information level 0x14, and reads or writes it
 * as a single eight-byte field at the given offset.
 */
package smb.fileinfo;

import jcifs.internal.util.SMBUtil;

import jcifs.Encodable;

public class EndOfFileInfo implements  FileInfo, Encodable {
    private long endOfFile;

    public EndOfFileInfo(long endOfFile) {
        this.endOfFile = endOfFile;
    }

    @Override
    public byte getFileInformationLevel() {
        return 0x14;
    }

    @Override
    public int decode(byte[] buffer, int bufferIndex, int len) {
        // Reads exactly eight bytes whatever len is, and returns 8 as the count consumed.
        endOfFile = SMBUtil.readInt8(buffer, bufferIndex);

        return 8;
    }

    @Override
    public int encode(byte[] dst, int dstIndex) {
        SMBUtil.writeInt8(endOfFile, dst, dstIndex);

        return 8;
    }

    @Override
    public int size() {
        return 8;
    }

    @Override
    public String toString() {
        return new String("EndOfFileInformation[" + "endOfFile=" + endOfFile + "]");
    }
}
