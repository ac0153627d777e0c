package smb2.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import jcifs.Configuration;
import jcifs.config.BaseConfiguration;
import jcifs.context.BaseContext;
import jcifs.internal.SMBProtocolDecodingException;
import jcifs.internal.smb2.ServerMessageBlock2Request;
import jcifs.internal.smb2.io.Smb2ReadResponse;
import jcifs.internal.util.SMBUtil;
import java.util.Arrays;
import org.junit.Test;

/** The SMB2 packet copies put on the wire, and read from it, what jcifs-ng's own classes do. */
public class Smb2PacketsTest {
    private static final byte[] FILE_ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    private static byte[] encode(ServerMessageBlock2Request<?> msg) {
        byte[] out = new byte[msg.size()];
        return Arrays.copyOf(out, msg.encode(out, 0));
    }

    /** A reply header (64 bytes, server-to-client) for command, followed by body. */
    private static byte[] reply(int command, byte[] body) {
        byte[] buf = Arrays.copyOf(new byte[] {(byte) 0xFE, 'S', 'M', 'B', 64}, 64 + body.length);
        SMBUtil.writeInt2(command, buf, 12);
        SMBUtil.writeInt4(1, buf, 16);
        System.arraycopy(body, 0, buf, 64, body.length);
        return buf;
    }

    @Test
    public void writeRequestAndResponseMatchJcifs() throws Exception {
        Configuration cfg = new BaseConfiguration(true);
        byte[] data = "recorded segment bytes".getBytes();

        Smb2WriteRequest copy = new Smb2WriteRequest(cfg, new byte[16]);
        copy.setFileId(FILE_ID);
        copy.setData(data, 3, 15);
        copy.setOffset(0x1_0000_0042L);
        jcifs.internal.smb2.io.Smb2WriteRequest real = new jcifs.internal.smb2.io.Smb2WriteRequest(cfg, FILE_ID);
        real.setData(data, 3, 15);
        real.setOffset(0x1_0000_0042L);
        assertEquals(real.size(), copy.size());
        assertArrayEquals(encode(real), encode(copy));

        byte[] body = new byte[16];
        SMBUtil.writeInt2(17, body, 0);
        SMBUtil.writeInt4(15, body, 4);
        SMBUtil.writeInt4(7, body, 8);
        byte[] buf = reply(9, body);
        Smb2WriteResponse copyResp = new Smb2WriteResponse(cfg);
        jcifs.internal.smb2.io.Smb2WriteResponse realResp = new jcifs.internal.smb2.io.Smb2WriteResponse(cfg);
        assertEquals(realResp.decode(buf, 0), copyResp.decode(buf, 0));
        assertEquals(realResp.getCount(), copyResp.getCount());
        assertEquals(15, copyResp.getCount());

        SMBUtil.writeInt2(16, buf, 64);
        assertThrows(SMBProtocolDecodingException.class, () -> new Smb2WriteResponse(cfg).decode(buf, 0));
    }

    @Test
    public void readRequestMatchesJcifsAndItsResponseFillsTheBuffer() throws Exception {
        Configuration cfg = new BaseConfiguration(true);
        byte[] target = new byte[32];

        Smb2ReadRequest copy = new Smb2ReadRequest(cfg, new byte[16], target, 4);
        copy.setFileId(FILE_ID);
        copy.setReadLength(65536);
        copy.setOffset(0x2_0000_0010L);
        copy.setRemainingBytes(1024);
        jcifs.internal.smb2.io.Smb2ReadRequest real = new jcifs.internal.smb2.io.Smb2ReadRequest(cfg, FILE_ID, target, 4);
        real.setReadLength(65536);
        real.setOffset(0x2_0000_0010L);
        real.setRemainingBytes(1024);
        assertEquals(real.size(), copy.size());
        assertArrayEquals(encode(real), encode(copy));

        // the response the copy creates reads the data into the caller's buffer at its offset
        Smb2ReadResponse resp = copy.initResponse(new BaseContext(cfg));
        byte[] body = new byte[16 + 5];
        SMBUtil.writeInt2(17, body, 0);
        body[2] = (byte) 80;
        SMBUtil.writeInt4(5, body, 4);
        System.arraycopy("hello".getBytes(), 0, body, 16, 5);
        resp.decode(reply(8, body), 0);
        assertEquals(5, resp.getDataLength());
        assertEquals("hello", new String(target, 4, 5));
    }
}
