package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A UDP socket bound to a local port with a receive thread that hands every datagram to the
 * Listener. Sends go out from the same socket on a sender thread.
 */
public class UdpSocket {
    private static final String TAG = "UdpSocket";

    public interface Listener {
        void onlxUdpSocketCbk(UdpSocket s, byte[] data, int size);
    }

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile DatagramSocket socket = null;

    /** Closes any previous socket, then binds localPort and starts receiving. */
    public synchronized int bind(int localPort, final Listener l) {
        close();
        final DatagramSocket s;
        try {
            // The closed socket may hold the port until its receive thread wakes up: reuse it.
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(localPort));
        } catch (IOException e) {
            Log.warn(TAG, "bind %d: %s", localPort, e.toString());
            return -1;
        }
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = new byte[64 * 1024];
                DatagramPacket p = new DatagramPacket(b, b.length);
                while (!s.isClosed()) {
                    try {
                        p.setLength(b.length);
                        s.receive(p);
                    } catch (IOException e) {
                        break;
                    }
                    if (l != null) {
                        byte[] data = new byte[p.getLength()];
                        System.arraycopy(b, 0, data, 0, data.length);
                        l.onlxUdpSocketCbk(UdpSocket.this, data, data.length);
                    }
                }
            }
        }, TAG).start();
        return 0;
    }

    /** Queues data for host:port; false when the socket is not bound. */
    public boolean send(final String host, final int port, final byte[] data) {
        final DatagramSocket s = socket;
        if (s == null || data == null) return false;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    s.send(new DatagramPacket(data, data.length, new InetSocketAddress(host, port)));
                } catch (IOException e) {
                    Log.warn(TAG, "send %s:%d: %s", host, port, e.toString());
                }
            }
        });
        return true;
    }

    public synchronized void close() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) s.close();
    }
}
