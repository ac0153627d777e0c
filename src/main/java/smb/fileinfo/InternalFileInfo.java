/*
 * Carries a file's 64-bit index number, reported at information level 0x06, and reads or writes it
 * as one eight-byte field.
 */
package smb.fileinfo;

import jcifs.internal.util.SMBUtil;

public class InternalFileInfo implements FileInfo {
    /**
     * Stays 0 until decode runs, so encoding a fresh instance writes zero.
     */
    private long indexNumber;

    @Override
    public byte getFileInformationLevel() {
        return 0x06;
    }

    @Override
    public int decode(byte[] buffer, int bufferIndex, int len) {
        // Consumes exactly eight bytes regardless of len and returns 8.
        indexNumber = SMBUtil.readInt8(buffer, bufferIndex);

        return 8;
    }

    @Override
    public int encode(byte[] dst, int dstIndex) {
        SMBUtil.writeInt8(indexNumber, dst, dstIndex);

        return 8;
    }

    @Override
    public int size() {
        return 8;
    }

    @Override
    public String toString() {
        return new String("SmbQueryFileInternalInfo[indexNumber=" + indexNumber + "]");
    }
}
