package shadows;

import com.briviLio.lxAVPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stands in for the native half of com.briviLio.lxAVPlayer (liblxffmpeg/liblxAVPlayer, not in the
 * tree), as a Robolectric shadow. The keyed init refuses: the manifest carries no LXLIB_SIGKEY and
 * none is made, so ntvPlayInit returns 0 and a player with handle 0 plays nothing. Behind a
 * non-zero handle (only tests and tries set one) ntvStartPlay reads the camera of the stand-in
 * drone at the URL's host: a TCP stream of frames, each [u32 LE size][u16 LE width][u16 LE height]
 * [JPEG of that size], at the URL's port or, for a URL without one, CAMERA_PORT. Each frame goes
 * to the player's Java callback lxAVPlayerStreamCbk as type 0 (JPEG); the state goes to
 * lxAVPlayerSateCbk (2 Open, 3 Start, 1 Error, 5 Stop).
 */
@Implements(lxAVPlayer.class)
public class ShadowLxAVPlayer {
    /** Where a URL without a port is read: the unprivileged RTSP port, where the stand-in drone serves its camera. */
    public static final int CAMERA_PORT = 8554;

    @RealObject
    private lxAVPlayer player;
    private volatile Reader reader = null;
    private volatile int state = 0;
    private volatile int width = 0, height = 0;

    /** No native libraries to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Licence-keyed init: always refuses. */
    @Implementation
    protected long ntvPlayInit(String key) {
        return 0;
    }

    /** -1 without a player handle; otherwise starts reading the camera at the URL (a live stream: pos and speed do not apply). */
    @Implementation
    protected int ntvStartPlay(long play, boolean bPlay, int pos, int speed, String path) {
        if (play == 0 || path == null) return -1;
        URI uri = URI.create(path);
        if (uri.getHost() == null) return -1;
        stop(false);
        Reader r = new Reader(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : CAMERA_PORT);
        reader = r;
        r.start();
        return 0;
    }

    @Implementation
    protected int ntvPlayState(long play) {
        return state;
    }

    @Implementation
    protected int ntvGetWidth(long play) {
        return width;
    }

    @Implementation
    protected int ntvGetHeight(long play) {
        return height;
    }

    @Implementation
    protected void ntvStopPlay(long play) {
        stop(play != 0);
    }

    @Implementation
    protected void ntvPlayRelease(long play) {
        stop(false);
    }

    private void stop(boolean report) {
        Reader r = reader;
        reader = null;
        if (r == null) return;
        r.close();
        if (report) setState(5);
    }

    private void setState(int s) {
        state = s;
        ReflectionHelpers.callInstanceMethod(player, "lxAVPlayerSateCbk", ClassParameter.from(int.class, s));
    }

    /** Reads the camera stream on its own thread, as the native player's decoding thread does. */
    private class Reader extends Thread {
        private final String host;
        private final int port;
        private final Socket socket = new Socket();
        private volatile boolean closed = false;

        Reader(String host, int port) {
            super("lxAVPlayer-standin");
            setDaemon(true);
            this.host = host;
            this.port = port;
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            long t0 = System.currentTimeMillis();
            try {
                setState(2);
                socket.connect(new InetSocketAddress(host, port), 1000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                boolean started = false;
                while (!closed) {
                    in.readFully(head);
                    int size = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
                    int w = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
                    int h = (head[6] & 0xFF) | (head[7] & 0xFF) << 8;
                    if (size <= 0 || size > 8 << 20) throw new IOException("bad frame size " + size);
                    byte[] jpeg = new byte[size];
                    in.readFully(jpeg);
                    if (closed) break;
                    width = w;
                    height = h;
                    if (!started) {
                        started = true;
                        setState(3);
                    }
                    ReflectionHelpers.callInstanceMethod(player, "lxAVPlayerStreamCbk",
                            ClassParameter.from(long.class, System.currentTimeMillis() - t0), ClassParameter.from(byte[].class, jpeg),
                            ClassParameter.from(int.class, 0), ClassParameter.from(int.class, w), ClassParameter.from(int.class, h));
                }
            } catch (IOException e) {
                if (!closed) setState(1);
            } finally {
                close();
            }
        }
    }
}
