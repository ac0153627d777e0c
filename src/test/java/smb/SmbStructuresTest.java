/*
 * Checks the package's own copies of SMB structures against jcifs-ng's classes. The structures are
 * a security descriptor decoded from hand-built bytes, end-of-file and internal file infos that
 * are encoded and decoded, and a DFS referral request buffer that is encoded. encode allocates
 * exactly size() bytes and asserts that encode reports writing all of them, and sid writes a
 * 12-byte SID into a buffer. Each test compares byte arrays, returned lengths or toString output
 * between the two implementations.
 */
package smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import jcifs.Encodable;
import jcifs.internal.SMBProtocolDecodingException;
import jcifs.internal.dfs.DfsReferralRequestBuffer;
import jcifs.internal.fscc.FileEndOfFileInformation;
import jcifs.internal.fscc.FileInternalInfo;
import jcifs.internal.util.SMBUtil;
import org.junit.Test;
import security.SecurityDescriptor;
import smb.fileinfo.EndOfFileInfo;
import smb.fileinfo.InternalFileInfo;

/** The security descriptor, fscc file infos and DFS referral buffer copies read and write jcifs-ng's bytes. */
public class SmbStructuresTest {

    private static byte[] encode(Encodable e) {
        byte[] out = new byte[e.size()];
        assertEquals(e.size(), e.encode(out, 0));
        return out;
    }

    /** SID S-1-{authority}-{sub} at off (12 bytes). */
    private static void sid(byte[] b, int off, int authority, int sub) {
        // The first two bytes are set to 1. Of the six authority bytes at off+2, only the last is
        // set, and sub is written at off+8.
        b[off] = 1;
        b[off + 1] = 1;
        b[off + 7] = (byte) authority;
        SMBUtil.writeInt4(sub, b, off + 8);
    }

    @Test
    public void securityDescriptorDecodesLikeJcifs() throws Exception {
        // header | owner S-1-5-18 @20 | group S-1-1-0 @32 | DACL @44 with one ACE (allow everyone) @52
        byte[] b = new byte[72];
        b[0] = 1;
        SMBUtil.writeInt2(0x8004, b, 2);
        SMBUtil.writeInt4(20, b, 4);
        SMBUtil.writeInt4(32, b, 8);
        SMBUtil.writeInt4(44, b, 16);
        sid(b, 20, 5, 18);
        sid(b, 32, 1, 0);
        // The ACL size of 28 is the 8-byte ACL header plus the single 20-byte ACE.
        b[44] = 2;
        SMBUtil.writeInt2(28, b, 46);
        SMBUtil.writeInt2(1, b, 48);
        // The ACE size of 20 is a 4-byte header, the 4-byte mask at 56 and the 12-byte SID at 60.
        SMBUtil.writeInt2(20, b, 54);
        SMBUtil.writeInt4(0x1F01FF, b, 56);
        sid(b, 60, 1, 0);

        SecurityDescriptor copy = new SecurityDescriptor();
        jcifs.internal.dtyp.SecurityDescriptor real = new jcifs.internal.dtyp.SecurityDescriptor();
        // Both implementations report consuming all 72 bytes.
        assertEquals(72, copy.decode(b, 0, b.length));
        assertEquals(72, real.decode(b, 0, b.length));
        assertEquals(real.toString(), copy.toString());

        // no DACL: nothing past the header is read
        SMBUtil.writeInt4(0, b, 16);
        copy = new SecurityDescriptor();
        // With a zero DACL offset, decode returns 0.
        assertEquals(0, copy.decode(b, 0, b.length));
        assertEquals("SecurityDescriptor:\nNULL", copy.toString());

        // an absurd ACE count is refused
        SMBUtil.writeInt4(44, b, 16);
        // 5000 ACEs could never fit in 72 bytes.
        SMBUtil.writeInt2(5000, b, 48);
        assertThrows(SMBProtocolDecodingException.class, () -> new SecurityDescriptor().decode(b, 0, b.length));
    }

    @Test
    public void fileInfosRoundTripLikeJcifs() throws Exception {
        // All eight bytes differ, so a misordered byte in the encoding would show.
        long eof = 0x0102_0304_0506_0708L;
        assertArrayEquals(encode(new FileEndOfFileInformation(eof)), encode(new EndOfFileInfo(eof)));

        // Nine bytes: the end-of-file info decodes from offset 0, and the internal info decodes
        // the eight bytes from offset 1.
        byte[] crafted = {(byte) 0x88, 0x77, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, (byte) 0xEE};
        EndOfFileInfo eofCopy = new EndOfFileInfo(0);
        FileEndOfFileInformation eofReal = new FileEndOfFileInformation();
        assertEquals(eofReal.decode(crafted, 0, crafted.length), eofCopy.decode(crafted, 0, crafted.length));
        assertEquals(eofReal.toString(), eofCopy.toString());
        assertEquals(eofReal.getFileInformationLevel(), eofCopy.getFileInformationLevel());

        InternalFileInfo internalCopy = new InternalFileInfo();
        FileInternalInfo internalReal = new FileInternalInfo();
        assertEquals(internalReal.decode(crafted, 1, 8), internalCopy.decode(crafted, 1, 8));
        assertEquals(internalReal.toString(), internalCopy.toString());
        assertEquals(internalReal.getFileInformationLevel(), internalCopy.getFileInformationLevel());
        byte[] back = new byte[8];
        internalCopy.encode(back, 0);
        // Encoding the decoded internal info gives back exactly bytes 1 to 8.
        assertArrayEquals(java.util.Arrays.copyOfRange(crafted, 1, 9), back);
    }

    @Test
    public void dfsReferralRequestBufferEncodesLikeJcifs() {
        // The same path and the value 4 are given to jcifs-ng's class and to the one in the nodes
        // package.
        assertArrayEquals(encode(new DfsReferralRequestBuffer("\\srv\\share", 4)),
                encode(new nodes.DfsReferralRequestBuffer("\\srv\\share", 4)));
    }
}
