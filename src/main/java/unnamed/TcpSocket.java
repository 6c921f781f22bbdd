package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP client with its own threads: connect() returns at once and the Listener hears the state
 * (1 connected, -1 error or receive timeout, 0 closed) and every block of bytes received. Sends are
 * written in order on a sender thread, so callers may send from the UI thread.
 */
public class TcpSocket {
    public String TAG = "TcpSocket";

    public interface Listener {
        void onlgTcpSocketState(TcpSocket s, int state);

        void onlgTcpSocketRecvCbk(TcpSocket s, byte[] data, int len);
    }

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket = null;
    private volatile boolean connected = false;

    /** Closes any previous connection, then connects to host:port on a new thread. */
    public synchronized int connect(final String host, final int port, final int connTimeoutMs, final int recvTimeoutMs, final Listener l) {
        close();
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int end;
                try {
                    s.connect(new InetSocketAddress(host, port), connTimeoutMs);
                    s.setSoTimeout(recvTimeoutMs);
                    s.setTcpNoDelay(true);
                    if (socket != s) return;
                    connected = true;
                    if (l != null) l.onlgTcpSocketState(TcpSocket.this, 1);
                    InputStream in = s.getInputStream();
                    byte[] b = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        if (l != null) l.onlgTcpSocketRecvCbk(TcpSocket.this, b, n);
                    }
                    end = 0;
                } catch (SocketTimeoutException e) {
                    Log.warn(TAG, "%s:%d receive timeout", host, port);
                    end = -1;
                } catch (IOException e) {
                    Log.warn(TAG, "%s:%d %s", host, port, e.toString());
                    end = s.isClosed() ? 0 : -1;
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                if (socket != s) return;
                connected = false;
                if (l != null) l.onlgTcpSocketState(TcpSocket.this, end);
            }
        }, TAG).start();
        return 0;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Queues data for sending; returns its length, or -1 when not connected. */
    public int send(final byte[] data) {
        final Socket s = socket;
        if (!connected || s == null || data == null) return -1;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    Log.warn(TAG, "send: %s", e.toString());
                }
            }
        });
        return data.length;
    }

    public synchronized void close() {
        Socket s = socket;
        connected = false;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
