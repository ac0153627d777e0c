package smb2.packets;

import g7.h_2;

import media.stream.g_2;

public class Smb2SimpleResponse extends v7.d_2 {

    private int available;
    private int remaining;

    public Smb2SimpleResponse(h_2 config) {
        super(config);
    }

    /**
     * Consumes 16 bytes: 4 starting with the checked 17, then available, remaining and 4 unread. A
     * mismatch throws g_2 before any field changes.
     */
    @Override
    protected int O0(byte[] buffer, int offset) throws g_2 {
        int start = offset;

        if (e8.a_2.a(buffer, offset) != 17) {
            throw new g_2("Expected structureSize = 17");
        }

        offset += 4;
        this.available = e8.a_2.b(buffer, offset);
        offset += 4;
        remaining = e8.a_2.b(buffer, offset);
        offset += 4;

        offset += 4;
        return offset - start;
    }

    @Override
    protected int Z0(byte[] out, int offset) {
        return 0;
    }

    public final int getAvailable() {
        return available;
    }
}
