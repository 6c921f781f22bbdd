package unnamed;

/**
 * Bytes received on a stream socket and not parsed yet. Appends go to the end, the parser consumes
 * from the front. Data that would overflow the capacity drops what is held first.
 */
public class RecvBuffer {
    private final byte[] buf;
    private int size = 0;

    public RecvBuffer(int capacity) {
        buf = new byte[capacity];
    }

    public synchronized void append(byte[] b, int n) {
        if (b == null || n <= 0) return;
        n = Math.min(n, b.length);
        if (size + n > buf.length) size = 0;
        if (n > buf.length) {
            System.arraycopy(b, n - buf.length, buf, 0, buf.length);
            size = buf.length;
            return;
        }
        System.arraycopy(b, 0, buf, size, n);
        size += n;
    }

    /** A copy of the bytes held, or null when there are none. */
    public synchronized byte[] bytes() {
        if (size == 0) return null;
        byte[] out = new byte[size];
        System.arraycopy(buf, 0, out, 0, size);
        return out;
    }

    /** Drops the first n bytes (all of them if n is larger than what is held). */
    public synchronized void consume(int n) {
        if (n <= 0) return;
        if (n >= size) {
            size = 0;
            return;
        }
        System.arraycopy(buf, n, buf, 0, size - n);
        size -= n;
    }

    public synchronized void clear() {
        size = 0;
    }
}
