/*
 * Moves the simulated state forward by elapsed wall-clock time in advance() before any incoming
 * datagram is parsed, so each answer reflects motion up to that moment, with each step capped at
 * 0.2 s. onHy and onNew check a packet's checksum, then decode it into stick values and actions
 * such as takeOff, land, returnHome, calibration, orbit and route; Hy key bits act only on their
 * rising edge. Any acknowledgement a packet asks for is queued in acks, and onControl sends the
 * oldest queued one ahead of telemetry, one per answer. When nothing is queued, hyTelemetry
 * rotates through three packet types by telemetryIndex, while newFlyInfo builds a single frame.
 * onControl, telemetry and toString are synchronized, and telemetry just calls onControl(null), so
 * unasked telemetry follows the same advance-then-answer path.
 */
package drone;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the drone's flight controller (a device, not in the tree). It takes the app's
 * control datagrams (what arrives on UDP 12000) and answers in the protocol of each one:
 * Hy packets (0x68, type, length, payload, xor) get Hy packets (0x58 ...), New frames (0xA5,
 * total, cmd, length+2, payload, xor, 0x5A) get New frames. Its state (motors locked or not,
 * flying, height, position, headless, speed mode, calibration, return home, limits, waypoints,
 * follow and orbit) follows the sticks and commands it gets, and moves with the time between
 * packets. Every answer is one FLYINFO payload: channel byte 0, then one packet: the acknowledgement
 * a command asks for, else the next telemetry packet built from the state.
 * The protocol it speaks on its own (telemetry(), and the answer to the app's idle packet of eight
 * zeros) is New when the system property drone.fc is "New", else Hy.
 */
public class FlightController implements FlightPart {
    static final double M_PER_DEG = 111320.0;
    static final double TAKEOFF_HEIGHT = 1.5;
    static final double RETURN_HEIGHT = 10.0;
    static final float[] MAX_SPEED = {4.0f, 8.0f};
    // Hy control keys as one word: byte 8 bits 4-7, byte 9, byte 10 bits 0-3, byte 11 bit 0.
    static final int K_TAKEOFF = 1, K_LAND = 1 << 1, K_STOP = 1 << 2, K_HEADLESS = 1 << 5, K_GYRO = 1 << 6,
            K_COMPASS = 1 << 7, K_FOLLOW = 1 << 12, K_ORBIT = 1 << 13, K_ROUTE = 1 << 14, K_EXIT_GPS = 1 << 15,
            K_RETURN = 1 << 4, K_LOCK = 1 << 16;

    enum Mode {MANUAL, RETURN, FOLLOW, ORBIT, ROUTE}

    final boolean newNative;
    // Motors on (unlocked) and in the air.
    boolean motors = false, flying = false, takingOff = false, landing = false;
    Mode mode = Mode.MANUAL;
    int returnPhase = 0;
    double lat, lng, homeLat, homeLng, height = 0, heading = 0, speed = 0;
    // Sticks 0..1, centre 0.5 (throttle centre holds height).
    float roll = 0.5f, pitch = 0.5f, throttle = 0.5f, yaw = 0.5f;
    boolean headless = false, light = false;
    int speedMode = 0, gimbal = 0, keys = 0;
    // Calibration: gyro pending for gyroMs; compass step 1 (horizontal) then 2 (vertical).
    long gyroMs = 0, compassMs = 0;
    int compassStep = 0;
    int heightLimit = 120, distanceLimit = 500, radiusLimit = 30;
    boolean followFix = false;
    double followLat, followLng;
    boolean orbitSet = false;
    double orbitLat, orbitLng, orbitRadius, orbitSpeed, orbitHeight;
    final List<double[]> route = new ArrayList<>();
    int routeTarget = 0;
    double battery = 8.3;
    long flightMs = 0, lastNanos = 0;
    int telemetryIndex = 0;
    final ArrayDeque<byte[]> acks = new ArrayDeque<>();

    public FlightController() {
        this("New".equalsIgnoreCase(System.getProperty("drone.fc")));
    }

    public FlightController(boolean newNative) {
        this.newNative = newNative;
        lat = homeLat = 45.4642;
        lng = homeLng = 9.19;
    }

    @Override
    public synchronized byte[] onControl(byte[] data) {
        advance();
        boolean hy = !newNative;
        if (data != null && data.length >= 4 && (data[0] & 0xFF) == 0x68) {
            hy = true;
            onHy(data);
        } else if (data != null && data.length >= 6 && (data[0] & 0xFF) == 0xA5) {
            hy = false;
            for (int off = 0; off + 6 <= data.length && (data[off] & 0xFF) == 0xA5; ) {
                int n = data[off + 1] & 0xFF;
                if (n < 6 || off + n > data.length) break;
                onNew(data, off, n);
                off += n;
            }
        }
        byte[] packet = acks.poll();
        if (packet == null) packet = hy ? hyTelemetry() : newFlyInfo();
        byte[] payload = new byte[packet.length + 1];
        System.arraycopy(packet, 0, payload, 1, packet.length);
        return payload;
    }

    /** The next telemetry payload in the protocol this drone speaks, for sending unasked. */
    public synchronized byte[] telemetry() {
        return onControl(null);
    }

    @Override
    public synchronized String toString() {
        return String.format(Locale.ENGLISH, "FC motors:%b flying:%b mode:%s h:%.1f pos:%.6f,%.6f hdg:%.0f spd:%.1f"
                        + " headless:%b speed:%d gyro:%s compass:%d limits:%d/%d route:%d bat:%.2f",
                motors, flying, mode, height, lat, lng, heading, speed, headless, speedMode,
                gyroMs > 0 ? "pending" : "ok", compassStep, heightLimit, distanceLimit, route.size(), battery);
    }

    // ---- Hy protocol ----

    void onHy(byte[] p) {
        int len = p[2] & 0xFF;
        if (p.length != len + 4 || xor(p, 1, p.length - 2) != p[p.length - 1]) return;
        switch (p[1] & 0xFF) {
            case 0x01:
                if (len < 13) return;
                roll = (p[3] & 0xFF) / 255f;
                pitch = (p[4] & 0xFF) / 255f;
                throttle = (p[5] & 0xFF) / 255f;
                yaw = (p[6] & 0xFF) / 255f;
                int b10 = p[10] & 0xFF;
                int now = (p[8] & 0xFF) >> 4 | (p[9] & 0xFF) << 4 | (b10 & 15) << 12 | (p[11] & 1) << 16;
                int rising = now & ~keys;
                keys = now;
                headless = (now & K_HEADLESS) != 0;
                light = (now & (1 << 8)) != 0;
                speedMode = (b10 >> 4) & 3;
                gimbal = (b10 >> 6) & 3;
                if ((rising & K_LOCK) != 0 && !flying) motors = !motors;
                if ((rising & K_TAKEOFF) != 0) takeOff();
                if ((rising & K_LAND) != 0) land();
                if ((rising & K_STOP) != 0) stop();
                if ((rising & K_RETURN) != 0) returnHome();
                if ((rising & K_GYRO) != 0) calibrateGyro();
                if ((rising & K_COMPASS) != 0) calibrateCompass();
                if ((rising & K_FOLLOW) != 0 && flying) mode = Mode.FOLLOW;
                if ((rising & K_ORBIT) != 0) startOrbit();
                if ((rising & K_ROUTE) != 0) startRoute();
                if ((rising & K_EXIT_GPS) != 0) exitGps();
                break;
            case 0x02:
                if (len < 8) return;
                followLng = le32(p, 3) / 1e7;
                followLat = le32(p, 7) / 1e7;
                followFix = true;
                break;
            case 0x03:
                if (len < 12) return;
                orbitLng = le32(p, 3) / 1e7;
                orbitLat = le32(p, 7) / 1e7;
                orbitSpeed = Math.abs(p[11]) / 10.0;
                orbitHeight = ((p[12] & 0xFF) | (p[13] & 15) << 8) / 10.0;
                orbitRadius = ((p[13] & 0xFF) >> 4 | (p[14] & 31) << 4) / 10.0;
                orbitSet = true;
                acks.add(hyPacket(0x83, new byte[]{1}));
                break;
            case 0x04:
                if (len < 12) return;
                int index = p[11] & 31;
                double h = ((p[11] & 0xFF) >> 5 | (p[12] & 0xFF) << 3 | (p[13] & 1) << 11) / 10.0;
                addWaypoint(index, le32(p, 7) / 1e7, le32(p, 3) / 1e7, h);
                acks.add(hyPacket(0x84, new byte[]{(byte) index}));
                break;
            case 0x0A:
                if (len < 15) return;
                heightLimit = (p[15] & 0xFF) | (p[16] & 3) << 8;
                distanceLimit = Math.min(4095, (p[16] & 0xFF) >> 2 | (p[17] & 0xFF) << 6);
                byte[] name = "SIMFC01".getBytes();
                byte[] info = new byte[12];
                System.arraycopy(name, 0, info, 0, name.length);
                info[8] = (byte) heightLimit;
                info[9] = (byte) (heightLimit >> 8 & 3 | (distanceLimit & 63) << 2);
                info[10] = (byte) (distanceLimit >> 6 & 63 | (radiusLimit & 3) << 6);
                info[11] = (byte) (radiusLimit >> 2 & 63);
                acks.add(hyPacket(0x8A, info));
                break;
            default:
                // 0x0B is the app's heartbeat; it only keeps the link alive.
                break;
        }
    }

    /** Flight status (0x8B), position and readouts (0x8C) and heading/battery (0x8E) in turn. */
    byte[] hyTelemetry() {
        boolean gps = true;
        int which = telemetryIndex++ % 3;
        if (which == 0) {
            byte[] s = new byte[14];
            int vx = (int) Math.round(Math.abs(speed * Math.cos(Math.toRadians(heading))) * 100);
            int vy = (int) Math.round(Math.abs(speed * Math.sin(Math.toRadians(heading))) * 100);
            s[0] = (byte) vx;
            s[1] = (byte) (vx >> 8);
            s[2] = (byte) vy;
            s[3] = (byte) (vy >> 8);
            // [6]: GPS, home, compass, front sensor, height hold; then gyro, compass H, compass V done.
            s[6] = (byte) ((gps ? 1 : 0) | 2 | 4 | 8 | (flying ? 16 : 0) | (gyroMs <= 0 ? 32 : 0)
                    | (compassStep != 1 ? 64 : 0) | (compassStep == 0 ? 128 : 0));
            int volts = (int) Math.round(battery * 10);
            s[7] = (byte) (batteryPercent() & 127 | (volts & 1) << 7);
            s[8] = (byte) (volts >> 1 & 63 | lowBatteryLevel() << 6);
            int lockState = !motors ? 0 : flying ? 2 : 1;
            int flightMode = mode.ordinal();
            s[9] = (byte) ((light ? 1 : 0) | 3 << 1 | lockState << 3 | (flightMode & 7) << 5);
            s[10] = (byte) (flightMode >> 3 & 1 | (returnPhase & 7) << 1 | (flying ? 16 : 0)
                    | (mode == Mode.RETURN ? 32 : 0) | (flying && !takingOff && !landing ? 64 : 0) | (landing ? 128 : 0));
            // [11]: landing (shown as such in manual flight), taking off, satellites, GPS positioned.
            s[11] = (byte) ((landing ? 1 : 0) | (takingOff ? 2 : 0) | (satellites() & 31) << 2 | (gps ? 128 : 0));
            s[12] = (byte) (90 | (gps ? 128 : 0));
            return hyPacket(0x8B, s);
        }
        if (which == 1) {
            byte[] g = new byte[13];
            putLe32(g, 0, (long) (lat * 1e7));
            putLe32(g, 4, (long) (lng * 1e7));
            // Height (offset 1000, tenths), distance from home (tenths), speed (tenths).
            int h = clamp((int) Math.round(height * 10) + 1000, 0, 4095);
            int d = clamp((int) Math.round(distanceFromHome() * 10), 0, 8191);
            int v = clamp((int) Math.round(speed * 10), 0, 127);
            g[8] = (byte) h;
            g[9] = (byte) (h >> 8 & 15 | (d & 15) << 4);
            g[10] = (byte) (d >> 4);
            g[11] = (byte) (d >> 12 & 1 | v << 1);
            return hyPacket(0x8C, g);
        }
        // Compass interference (above 500 asks for a compass check), battery volts in hundredths,
        // heading in degrees.
        int mag = compassStep != 0 ? 600 : 20;
        int volts = (int) Math.round(battery * 100);
        int dir = (int) Math.round(heading) % 360;
        return hyPacket(0x8E, new byte[]{(byte) mag, (byte) (mag >> 8 & 3 | (volts & 63) << 2),
                (byte) (volts >> 6 & 63 | (dir & 3) << 6), (byte) (dir >> 2)});
    }

    static byte[] hyPacket(int type, byte[] payload) {
        byte[] p = new byte[payload.length + 4];
        p[0] = 0x58;
        p[1] = (byte) type;
        p[2] = (byte) payload.length;
        System.arraycopy(payload, 0, p, 3, payload.length);
        p[p.length - 1] = xor(p, 1, p.length - 2);
        return p;
    }

    // ---- New protocol ----

    void onNew(byte[] f, int off, int n) {
        if ((f[off + n - 1] & 0xFF) != 0x5A || xor(f, off + 2, off + n - 3) != f[off + n - 2]) return;
        int len = (f[off + 3] & 0xFF) - 2;
        if (len < 0 || len > n - 6) return;
        int p = off + 4;
        switch (f[off + 2] & 0xFF) {
            case 0x2F:
                if (len < 5) return;
                throttle = (100 - f[p]) / 200f;
                yaw = (f[p + 1] + 100) / 200f;
                pitch = (f[p + 2] + 100) / 200f;
                roll = (f[p + 3] + 100) / 200f;
                gimbal = f[p + 4] > 0 ? 1 : f[p + 4] < 0 ? 2 : 0;
                break;
            case 0x06:
                if (len < 1) return;
                if (f[p] == 2) calibrateGyro();
                if (f[p] == 3) calibrateCompass();
                break;
            case 0x25:
                if (len < 20) return;
                followLng = le32(f, p + 12) / 1e7;
                followLat = le32(f, p + 16) / 1e7;
                followFix = true;
                if (flying) mode = Mode.FOLLOW;
                break;
            case 0x22:
                if (len < 24) return;
                int c = p + 4;
                int flags = f[c + 1] & 0xFF;
                double speedField = ((f[c + 6] & 0xFF) | (f[c + 7] & 0xFF) << 8) / 100.0;
                double b = le32(f, c + 12) / 1e7, a = le32(f, c + 16) / 1e7;
                switch (f[c]) {
                    case 1:
                        // Waypoint flags; the header's third byte is the waypoint count.
                        addWaypoint(flags, a, b, speedField);
                        break;
                    case 2:
                        if (speedField > 0) takeOff();
                        else if (!flying) motors = true;
                        break;
                    case 3:
                        land();
                        break;
                    case 4:
                        returnHome();
                        break;
                    case 6:
                        orbitLat = a;
                        orbitLng = b;
                        orbitSpeed = (f[c + 2] & 0xFF) / 10.0;
                        orbitHeight = speedField;
                        orbitRadius = f[c + 3] & 0xFF;
                        orbitSet = true;
                        break;
                    case 9:
                        if (orbitSet) startOrbit();
                        else startRoute();
                        break;
                    case 10:
                        exitGps();
                        break;
                }
                byte[] echo = new byte[24];
                System.arraycopy(f, p, echo, 0, 24);
                acks.add(newFrame(0x22, echo));
                break;
        }
    }

    /** FlyInfo (0x1D), 36 bytes. */
    byte[] newFlyInfo() {
        byte[] d = new byte[36];
        d[0] = 0x1D;
        d[1] = 36;
        // [2] is shown as the speed readout, [3] as the battery volts.
        d[2] = (byte) clamp((int) Math.round(speed * 10), 0, 255);
        d[3] = (byte) Math.round(battery * 10);
        d[4] = (byte) (motors && flying ? 50 + Math.round(throttle * 100) : 0);
        d[5] = 12;
        d[6] = (byte) 200;
        d[7] = (byte) (satellites() << 4);
        int flyMode = mode == Mode.RETURN ? 7 : 3;
        // [8]: mode, motors, gyro check pending, compass not done, low voltage.
        d[8] = (byte) (flyMode | (motors ? 16 : 0) | (gyroMs > 0 ? 32 : 0) | (compassStep != 0 ? 64 : 0)
                | (lowBatteryLevel() > 0 ? 128 : 0));
        int navState = mode == Mode.FOLLOW ? 3 : mode == Mode.ROUTE ? 0 : 2;
        d[9] = (byte) (compassStep | (gyroMs <= 0 ? 8 : 0) | navState << 5);
        int h = (int) Math.round(height * 10);
        d[10] = (byte) h;
        d[11] = (byte) (h >> 8);
        int hdg = (int) Math.round(heading) % 360;
        d[14] = (byte) hdg;
        d[15] = (byte) (hdg >> 8);
        int dist = clamp((int) Math.round(distanceFromHome()), 0, 65535);
        d[16] = (byte) dist;
        d[17] = (byte) (dist >> 8);
        int secs = (int) (flightMs / 1000);
        d[20] = (byte) secs;
        d[21] = (byte) (secs >> 8);
        putLe32(d, 24, (long) (lat * 1e7));
        putLe32(d, 28, (long) (lng * 1e7));
        d[32] = (byte) ((landing ? 32 : 0) | (takingOff ? 64 : 0) | (mode == Mode.RETURN ? 128 : 0));
        d[33] = (byte) ((mode == Mode.ORBIT ? 1 : 0) | (lowBatteryLevel() > 1 ? 2 : 0));
        d[34] = 39;
        return newFrame(0x1D, d);
    }

    static byte[] newFrame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xA5;
        f[1] = (byte) f.length;
        f[2] = (byte) cmd;
        f[3] = (byte) (payload.length + 2);
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 2] = xor(f, 2, f.length - 3);
        f[f.length - 1] = 0x5A;
        return f;
    }

    // ---- what the commands do ----

    void takeOff() {
        if (motors && !flying) {
            flying = takingOff = true;
            landing = false;
            mode = Mode.MANUAL;
        }
    }

    /** In the air it lands; on the ground it stops the motors. */
    void land() {
        if (flying) {
            landing = true;
            takingOff = false;
            mode = Mode.MANUAL;
        } else {
            motors = false;
        }
    }

    void stop() {
        motors = flying = takingOff = landing = false;
        height = speed = 0;
        mode = Mode.MANUAL;
    }

    void returnHome() {
        if (flying) {
            mode = Mode.RETURN;
            returnPhase = 1;
            landing = takingOff = false;
        }
    }

    void calibrateGyro() {
        if (!motors) gyroMs = 1500;
    }

    void calibrateCompass() {
        if (!motors) {
            compassStep = 1;
            compassMs = 3000;
        }
    }

    void startOrbit() {
        if (flying && orbitSet) mode = Mode.ORBIT;
    }

    void startRoute() {
        if (flying && !route.isEmpty()) {
            mode = Mode.ROUTE;
            routeTarget = 0;
        }
    }

    void exitGps() {
        if (mode == Mode.FOLLOW || mode == Mode.ORBIT || mode == Mode.ROUTE) mode = Mode.MANUAL;
        orbitSet = false;
    }

    /** Waypoint 0 starts a new route (and drops an orbit not started). */
    void addWaypoint(int index, double wLat, double wLng, double h) {
        if (index == 0) {
            route.clear();
            if (mode != Mode.ORBIT) orbitSet = false;
        }
        while (route.size() <= index) route.add(null);
        route.set(index, new double[]{wLat, wLng, h});
    }

    // ---- motion ----

    /** Moves the state on by the time since the last packet (at most 0.2 s at a time). */
    void advance() {
        long nanos = System.nanoTime();
        double dt = lastNanos == 0 ? 0 : Math.min(0.2, (nanos - lastNanos) / 1e9);
        lastNanos = nanos;
        long ms = (long) (dt * 1000);
        if (gyroMs > 0) gyroMs -= ms;
        if (compassStep != 0 && (compassMs -= ms) <= 0) {
            compassStep = compassStep == 1 ? 2 : 0;
            compassMs = 3000;
        }
        if (!flying) {
            speed = 0;
            return;
        }
        flightMs += ms;
        battery = Math.max(6.6, battery - 0.0005 * dt);
        double vz = 0, north = 0, east = 0;
        switch (mode) {
            case MANUAL: {
                // Sticks steer; take-off and landing take over the height.
                vz = takingOff ? 1.0 : landing ? -1.0 : axis(throttle) * 3.0;
                if (takingOff && height >= TAKEOFF_HEIGHT) takingOff = false;
                heading = (heading + axis(yaw) * 90.0 * dt + 360.0) % 360.0;
                double fwd = axis(pitch) * MAX_SPEED[speedMode & 1], right = axis(roll) * MAX_SPEED[speedMode & 1];
                double frame = Math.toRadians(headless ? 0 : heading);
                north = fwd * Math.cos(frame) - right * Math.sin(frame);
                east = fwd * Math.sin(frame) + right * Math.cos(frame);
                break;
            }
            case RETURN:
                if (returnPhase == 1) {
                    heading = bearingTo(homeLat, homeLng);
                    returnPhase = 2;
                } else if (returnPhase == 2) {
                    vz = 1.0;
                    if (height >= RETURN_HEIGHT) returnPhase = 3;
                } else if (returnPhase == 3) {
                    double[] v = toward(homeLat, homeLng, 5.0, dt);
                    north = v[0];
                    east = v[1];
                    if (v[2] < 1.0) returnPhase = 4;
                } else if (returnPhase == 4) {
                    returnPhase = 5;
                } else {
                    vz = -1.0;
                    landing = true;
                }
                break;
            case FOLLOW: {
                // Without a phone position yet it holds where it is.
                double[] v = followFix ? toward(followLat, followLng, 5.0, dt) : new double[3];
                north = v[0];
                east = v[1];
                break;
            }
            case ORBIT: {
                double dn = (lat - orbitLat) * M_PER_DEG, de = (lng - orbitLng) * M_PER_DEG * Math.cos(Math.toRadians(lat));
                double angle = Math.atan2(de, dn) + (orbitRadius > 0 ? orbitSpeed * dt / orbitRadius : 0);
                double tLat = orbitLat + orbitRadius * Math.cos(angle) / M_PER_DEG;
                double tLng = orbitLng + orbitRadius * Math.sin(angle) / (M_PER_DEG * Math.cos(Math.toRadians(lat)));
                double[] v = toward(tLat, tLng, Math.max(orbitSpeed, 1.0), dt);
                north = v[0];
                east = v[1];
                vz = Math.max(-1.0, Math.min(1.0, orbitHeight - height));
                break;
            }
            case ROUTE: {
                double[] w = routeTarget < route.size() ? route.get(routeTarget) : null;
                if (w == null) {
                    mode = Mode.MANUAL;
                    break;
                }
                double[] v = toward(w[0], w[1], 5.0, dt);
                north = v[0];
                east = v[1];
                vz = Math.max(-1.0, Math.min(1.0, w[2] - height));
                if (v[2] < 1.0) routeTarget++;
                break;
            }
        }
        speed = Math.hypot(north, east);
        lat += north * dt / M_PER_DEG;
        lng += east * dt / (M_PER_DEG * Math.cos(Math.toRadians(lat)));
        double d = distanceFromHome();
        if (d > distanceLimit) {
            lat = homeLat + (lat - homeLat) * distanceLimit / d;
            lng = homeLng + (lng - homeLng) * distanceLimit / d;
        }
        height = Math.min(heightLimit, height + vz * dt);
        if (height <= 0) {
            height = 0;
            if (landing || mode == Mode.RETURN) {
                // An automatic landing ends with the motors stopped.
                motors = flying = landing = false;
                mode = Mode.MANUAL;
                returnPhase = 0;
            } else if (vz < 0 && !takingOff) {
                flying = false;
            }
        }
    }

    /** Velocity (north, east) toward a point, capped so it stops there, and the distance left. */
    double[] toward(double tLat, double tLng, double v, double dt) {
        double dn = (tLat - lat) * M_PER_DEG, de = (tLng - lng) * M_PER_DEG * Math.cos(Math.toRadians(lat));
        double dist = Math.hypot(dn, de);
        if (dist < 1e-6 || dt <= 0) return new double[]{0, 0, dist};
        double s = Math.min(v, dist / dt);
        heading = (Math.toDegrees(Math.atan2(de, dn)) + 360.0) % 360.0;
        return new double[]{dn / dist * s, de / dist * s, dist};
    }

    double bearingTo(double tLat, double tLng) {
        double dn = tLat - lat, de = (tLng - lng) * Math.cos(Math.toRadians(lat));
        return (Math.toDegrees(Math.atan2(de, dn)) + 360.0) % 360.0;
    }

    double distanceFromHome() {
        double dn = (lat - homeLat) * M_PER_DEG, de = (lng - homeLng) * M_PER_DEG * Math.cos(Math.toRadians(lat));
        return Math.hypot(dn, de);
    }

    int satellites() {
        return 12;
    }

    int batteryPercent() {
        return clamp((int) Math.round((battery - 6.8) / 1.5 * 100), 0, 100);
    }

    int lowBatteryLevel() {
        return battery < 7.0 ? 2 : battery < 7.2 ? 1 : 0;
    }

    /** Stick 0..1 as -1..1 with a small dead zone round the centre. */
    static double axis(float stick) {
        double a = (stick - 0.5) * 2;
        return Math.abs(a) < 0.05 ? 0 : a;
    }

    static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i <= to; i++) x ^= b[i];
        return x;
    }

    static int le32(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }

    static void putLe32(byte[] b, int i, long v) {
        for (int k = 0; k < 4; k++) b[i + k] = (byte) (v >> (8 * k));
    }

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }
}
