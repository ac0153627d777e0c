package util;

/**
 * Keeps the last {@code capacity} bytes written to a stream (a ring buffer). After a reconnect the
 * recorders look for the start of the new connection inside these bytes to skip the overlap.
 */
public class StreamHasher {
    private final int capacity;
    private byte[] buffer = new byte[0];
    private int start;
    private int size;

    public StreamHasher(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void append(byte[] bytes, int offset, int length) {
        if (length <= 0) {
            return;
        }
        if (length >= capacity) {
            buffer = new byte[capacity];
            System.arraycopy(bytes, offset + length - capacity, buffer, 0, capacity);
            start = 0;
            size = capacity;
            return;
        }
        if (buffer.length < capacity && size + length > buffer.length) {
            grow(Math.min(capacity, Math.max(size + length, buffer.length * 2)));
        }
        for (int i = 0; i < length; i++) {
            int end = (start + size) % buffer.length;
            buffer[end] = bytes[offset + i];
            if (size < buffer.length) {
                size++;
            } else {
                start = (start + 1) % buffer.length;
            }
        }
    }

    public void write(byte[] bytes, int offset, int length) {
        append(bytes, offset, length);
    }

    /** The kept bytes, oldest first. */
    public synchronized byte[] getBytes() {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = buffer[(start + i) % buffer.length];
        }
        return out;
    }

    private void grow(int newLength) {
        byte[] bigger = getBytes();
        buffer = new byte[newLength];
        System.arraycopy(bigger, 0, buffer, 0, bigger.length);
        start = 0;
    }
}
