package drone;

import com.calvadex.LxProto;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

/**
 * Stands in for the drone's camera and flight-controller link (a device, not in the tree), on
 * 127.0.0.1. TCP 11000: the app's length-prefixed LxProto.CmdInFo (u32 little-endian length, then
 * the message): time sync, device info, device state (with pull permission), control commands;
 * the state follows the commands it gets. UDP: receives the app's packets on 12000 and sends to
 * the app's port 12001 inside the 12-byte header ("[Rt>" mark, size, seq, cmd, check byte):
 * 0x11 after a card photo, 0x12 with the card record state, 0xD0 FLYINFO with the flight
 * controller's answer to each control packet and its own telemetry every 100 ms. Camera: TCP
 * CAMERA_PORT serves the live picture to the player stand-in (shadows.ShadowLxAVPlayer) as frames
 * [u32 LE size][u16 LE width][u16 LE height][JPEG], drawn here about 15 times a second: the
 * selected camera's colour and size (1 blue 640x360, 2 green 320x180), a square that moves with
 * the frame count and a red mark in the top-left corner, mirrored as the app asks. Run it with
 * main(), or start()/stop() from a test.
 */
public class DroneStandIn {
    public static final int TCP_PORT = 11000;
    public static final int UDP_PORT = 12000;
    public static final int APP_UDP_PORT = 12001;
    /** Camera stream port: the player stand-in reads a URL without a port (rtsp://host) here. */
    public static final int CAMERA_PORT = 8554;
    static final int FRAME_W = 640, FRAME_H = 360;
    static final int MARK = 0x3E74525B;
    static final int CMD_SD_PHOTO = 0x11;
    static final int CMD_REC_STATE = 0x12;
    static final int CMD_FLYINFO = 0xD0;

    private final FlightPart flight;
    private final ServerSocket server;
    private final DatagramSocket udp;
    private final ServerSocket camera;
    private volatile int framesSent = 0;
    private volatile Socket client = null;
    private volatile boolean running = true;
    private int seq = 0;

    // Device state, as reported in DevState.
    private volatile int pullPermis = 0;
    private volatile int sdRecState = 0;
    private volatile long recStartMs = 0;
    private volatile int mirrorState = 0;
    private volatile int streamId = 1;
    private volatile int usedPercent = 12;
    private volatile int photos = 0;
    private volatile int udpReceived = 0;
    private volatile LxProto.TimeInFo time = null;

    public static void main(String[] args) throws Exception {
        DroneStandIn d = start();
        System.out.println("drone stand-in: TCP 127.0.0.1:" + TCP_PORT + ", UDP " + UDP_PORT + " -> " + APP_UDP_PORT + ", camera " + CAMERA_PORT
                + (d.flight != null ? ", flight controller " + d.flight.getClass().getSimpleName() : "") + " (Ctrl-C ends)");
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 with drone.FlightController, when that class is there. */
    public static DroneStandIn start() throws IOException {
        return start(loadFlightController());
    }

    public static DroneStandIn start(FlightPart flight) throws IOException {
        return new DroneStandIn(InetAddress.getLoopbackAddress(), flight);
    }

    static FlightPart loadFlightController() {
        try {
            return (FlightPart) Class.forName("drone.FlightController").getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private DroneStandIn(InetAddress host, FlightPart flight) throws IOException {
        this.flight = flight;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, TCP_PORT));
        udp = new DatagramSocket(UDP_PORT, host);
        camera = new ServerSocket();
        camera.setReuseAddress(true);
        camera.bind(new InetSocketAddress(host, CAMERA_PORT));
        thread("drone-tcp", this::acceptLoop);
        thread("drone-camera", this::cameraLoop);
        thread("drone-udp", this::udpLoop);
        thread("drone-telemetry", this::telemetryLoop);
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        udp.close();
        try {
            camera.close();
        } catch (IOException ignored) {
        }
        Socket c = client;
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int pullPermis() {
        return pullPermis;
    }

    public boolean recording() {
        return sdRecState == 1;
    }

    public int photos() {
        return photos;
    }

    public int udpReceived() {
        return udpReceived;
    }

    public int framesSent() {
        return framesSent;
    }

    public int streamId() {
        return streamId;
    }

    public int mirrorState() {
        return mirrorState;
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void log(String s) {
        System.out.println("[drone] " + s);
    }

    private void acceptLoop() {
        while (running) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            Socket old = client;
            client = s;
            if (old != null) {
                try {
                    old.close();
                } catch (IOException ignored) {
                }
            }
            pullPermis = 0;
            log("app connected from " + s.getRemoteSocketAddress());
            thread("drone-tcp-client", () -> serve(s));
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            byte[] head = new byte[4];
            while (running) {
                in.readFully(head);
                int len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
                if (len <= 0 || len > 1 << 20) throw new IOException("bad length " + len);
                byte[] body = new byte[len];
                in.readFully(body);
                LxProto.CmdInFo reply = answer(LxProto.CmdInFo.parseFrom(body), sock.getInetAddress());
                if (reply != null) write(out, reply.toByteArray());
            }
        } catch (IOException e) {
            if (running) log("app link closed: " + e.getMessage());
        }
    }

    /** The reply to one command, or null when the command takes none; state follows the command. */
    LxProto.CmdInFo answer(LxProto.CmdInFo cmd, InetAddress app) {
        LxProto.CmdInFo.Builder r = LxProto.CmdInFo.newBuilder().setType(cmd.getType());
        switch (cmd.getType()) {
            case eSyncTimeCmd:
                time = cmd.getTInfo();
                log(String.format("time set %04d-%02d-%02d %02d:%02d:%02d", time.getYear(), time.getMonth(), time.getDay(),
                        time.getHh(), time.getMm(), time.getSs()));
                return r.setTInfo(time).build();
            case eDevInFoCmd:
                return r.setDevInfo(LxProto.DevInFo.newBuilder().setHasSdCar(true)).build();
            case eDevSteCmd:
                return r.setDevState(state()).build();
            case eCtrlCmd:
                control(cmd.getCtrl(), app);
                return null;
            default:
                log("unhandled " + cmd.getType());
                return null;
        }
    }

    private LxProto.DevState state() {
        return LxProto.DevState.newBuilder()
                .setElectricity(90).setSdState(1).setSdCapacity(16L * 1024 * 1024).setUsedPercent(usedPercent)
                .setSdRecState(sdRecState).setSdRecTime(sdRecState == 1 ? (int) ((System.currentTimeMillis() - recStartMs) / 1000) : 0)
                .setStreamState(1).setPullPermis(pullPermis).setMirrorState(mirrorState).build();
    }

    private void control(LxProto.CtrlCmd c, InetAddress app) {
        log("control " + c.getType() + " " + c.getValue());
        switch (c.getType()) {
            case eCtrlStPermisCmd:
                pullPermis = c.getValue();
                break;
            case eCtrlSdRecSteCmd:
                if (c.getValue() == 1 && sdRecState != 1) recStartMs = System.currentTimeMillis();
                sdRecState = c.getValue() == 1 ? 1 : 0;
                sendToApp(app, CMD_REC_STATE, new byte[]{(byte) sdRecState});
                break;
            case eCtrlSdCapPicCmd:
                photos++;
                sendToApp(app, CMD_SD_PHOTO, new byte[]{1});
                break;
            case eCtrlSdFormatCmd:
                usedPercent = 0;
                photos = 0;
                break;
            case eCtrlStMirrorCmd:
                mirrorState = c.getValue();
                break;
            case eCtrlStreamIdCmd:
                streamId = c.getValue();
                break;
        }
    }

    private static synchronized void write(OutputStream out, byte[] msg) throws IOException {
        byte[] b = new byte[msg.length + 4];
        for (int i = 0; i < 4; i++) b[i] = (byte) (msg.length >> (8 * i));
        System.arraycopy(msg, 0, b, 4, msg.length);
        out.write(b);
        out.flush();
    }

    private void udpLoop() {
        byte[] b = new byte[64 * 1024];
        while (running) {
            DatagramPacket p = new DatagramPacket(b, b.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] data = new byte[p.getLength()];
            System.arraycopy(b, 0, data, 0, data.length);
            udpReceived++;
            FlightPart f = flight;
            byte[] reply = f != null ? f.onControl(data) : null;
            if (reply != null) sendToApp(p.getAddress(), CMD_FLYINFO, reply);
        }
    }

    /** The flight controller also reports on its own, every 100 ms, to the app connected over TCP. */
    private void telemetryLoop() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            Socket c = client;
            FlightPart f = flight;
            byte[] t = c != null && f != null ? f.telemetry() : null;
            if (t != null) sendToApp(c.getInetAddress(), CMD_FLYINFO, t);
        }
    }

    /** A press of the drone's own camera key: its FLYINFO packet [0][0x71] (photo) or [0][0x72] (record). */
    public void pressCameraKey(boolean photo) {
        Socket c = client;
        if (c != null) sendToApp(c.getInetAddress(), CMD_FLYINFO, new byte[]{0, (byte) (photo ? 0x71 : 0x72)});
    }

    /** A press and release of a key of the remote (2 photo, 4 record), passed on as [0][0x66][len][..][..][key][..]. */
    public void pressRemoteKey(int key) {
        Socket c = client;
        if (c == null) return;
        sendToApp(c.getInetAddress(), CMD_FLYINFO, new byte[]{0, 0x66, 4, 0, 0, (byte) key, 0});
        sendToApp(c.getInetAddress(), CMD_FLYINFO, new byte[]{0, 0x66, 4, 0, 0, 0, 0});
    }

    private void cameraLoop() {
        while (running) {
            try {
                Socket s = camera.accept();
                thread("drone-camera-client", () -> stream(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Streams the camera to one player until it goes away or the drone stops. */
    private void stream(Socket s) {
        log("camera streaming to " + s.getRemoteSocketAddress());
        try (Socket sock = s) {
            OutputStream out = sock.getOutputStream();
            for (int n = 0; running; n++) {
                // The second camera is the small one: half size, its short side under 320.
                int w = streamId == 2 ? FRAME_W / 2 : FRAME_W, h = streamId == 2 ? FRAME_H / 2 : FRAME_H;
                byte[] jpeg = frame(n, w, h);
                byte[] head = new byte[8];
                for (int i = 0; i < 4; i++) head[i] = (byte) (jpeg.length >> (8 * i));
                head[4] = (byte) w;
                head[5] = (byte) (w >> 8);
                head[6] = (byte) h;
                head[7] = (byte) (h >> 8);
                out.write(head);
                out.write(jpeg);
                out.flush();
                framesSent++;
                Thread.sleep(66);
            }
        } catch (IOException | InterruptedException e) {
            log("camera stream ended: " + e.getMessage());
        }
    }

    /** Frame n of the selected camera at w x h, mirrored by the mirror state (bit 0 horizontal, bit 1 vertical). */
    byte[] frame(int n, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int m = mirrorState;
        g.translate((m & 1) != 0 ? w : 0, (m & 2) != 0 ? h : 0);
        g.scale((m & 1) != 0 ? -1 : 1, (m & 2) != 0 ? -1 : 1);
        g.setColor(streamId == 2 ? new Color(0x20, 0x80, 0x30) : new Color(0x20, 0x40, 0xA0));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.RED);
        g.fillRect(0, 0, w / 8, h / 8);
        g.setColor(Color.WHITE);
        g.fillRect((n * 8) % w, h / 2 - 20, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void sendToApp(InetAddress app, int cmd, byte[] payload) {
        byte[] pkg = packet(nextSeq(), cmd, payload);
        try {
            udp.send(new DatagramPacket(pkg, pkg.length, app, APP_UDP_PORT));
        } catch (IOException e) {
            log("udp send: " + e.getMessage());
        }
    }

    private synchronized int nextSeq() {
        seq = (seq + 1) & 0xFF;
        return seq;
    }

    /** [mark u32 LE][size u16 LE][0][seq][cmd u16 LE][check][0][payload]. */
    static byte[] packet(int seq, int cmd, byte[] payload) {
        byte[] p = new byte[12 + payload.length];
        for (int i = 0; i < 4; i++) p[i] = (byte) (MARK >> (8 * i));
        p[4] = (byte) p.length;
        p[5] = (byte) (p.length >> 8);
        p[7] = (byte) seq;
        p[8] = (byte) cmd;
        p[9] = (byte) (cmd >> 8);
        System.arraycopy(payload, 0, p, 12, payload.length);
        int sum = 0;
        for (int i = 0; i < p.length; i++) if (i != 10) sum += p[i] & 0xFF;
        while ((sum >> 8) != 0) sum = (sum & 0xFF) + (sum >> 8);
        p[10] = (byte) ~sum;
        return p;
    }
}
