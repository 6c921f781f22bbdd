/*
 * Encodes outgoing commands and decodes incoming frames of a byte-framed flight-control link. Each
 * builder ends in buildFrame, which wraps a payload in start byte 165, total length, command,
 * payload length plus 2, the payload, an XOR checksum and end byte 90; command 34 messages carry a
 * 4-byte header and a 20-byte CommandPacket. onReceive checks the same framing and then fills the
 * shared flyInfo from telemetry, routes command 34 acknowledgements to the callback stored by the
 * last buildNavCommand or buildSetPointCommand, or passes command 40 to the listener. Several
 * builders copy flyInfo.height, so they send whatever telemetry was parsed last.
 */
package unnamed;

import java.util.Locale;

public class DroneController2 extends DeviceState {
    /**
     * Set by buildSetPointCommand and called by handleNavAck when payload byte 4 is 6; each call
     * replaces it, so only the latest point command gets answered.
     */
    public RouteCallback secondaryCallback = null;
    /**
     * Set by buildNavCommand; handleNavAck calls it when payload byte 4 is 1.
     */
    public RouteCallback navCallback = null;
    public RouteCallback tertiaryCallback = null;
    public RouteCallback quaternaryCallback = null;
    /**
     * Final and overwritten in place by handleFlyInfo. Before the first telemetry payload of 36 or
     * more bytes every field is zero or false, so builders that copy height send 0.
     */
    public final FlyInfo flyInfo = new FlyInfo();
    /**
     * Wall-clock milliseconds of the last frame that passed every check in onReceive; it stays 0
     * until then, so isRecentlyReceived is false before the first frame.
     */
    public long lastReceiveTime = 0L;
    public Listener listener = null;

    /**
     * A one-byte payload under command 6 gives a 7-byte frame. Compass calibration.
     */
    public byte[] buildPreflightCheck() {
        // Frame bytes are 165, 7, 6, 3, 3, then checksum 6^3^3 = 6, then 90.
        return buildFrame((byte) 6, new byte[]{3}, 1);
    }

    /** Gyro calibration. */
    public byte[] buildStartupCheck() {
        return buildFrame((byte) 6, new byte[]{2}, 1);
    }

    /**
     * Sends a mode 1 CommandPacket under command 34 with header bytes cmd, 1, seq and 0, each cut
     * to its low 8 bits, giving a 30-byte frame. cmd also becomes the packet flags, which toBytes
     * clamps instead, so cmd 300 gives header byte 44 but flag byte 255. alt is clamped to 0..12
     * and sent in tenths.
     */
    public byte[] buildNavCommand(double lat, double lon, int cmd, int seq, float speed, float alt, int gear, RouteCallback cb) {
        this.navCallback = cb;
        CommandPacket packet = new CommandPacket((byte) 1);
        packet.flags = cmd;
        packet.altitude = alt;
        packet.gear = gear;
        packet.speed = speed;
        packet.targetLatitude = lat;
        packet.targetLongitude = lon;
        return encodeCommandWithHeader(packet, (byte) 34, (byte) (cmd & 0xFF), (byte) 1, (byte) (seq & 0xFF), (byte) 0);
    }

    /**
     * Clamps stick to 0..1 and maps it linearly to -100..100, negated when invert is set. For
     * example, 0.75 gives 50 (0x32), and inverted it gives -50 (0xCE).
     */
    public final byte toSignedByte(float stick, boolean invert) {
        if (stick < 0.0f) {
            stick = 0.0f;
        } else if (stick > 1.0f) {
            stick = 1.0f;
        }
        // Truncates toward zero: 0 gives -100, 0.5 gives 0, 1 gives 100, and 0.004 gives -99.2,
        // cut to -99.
        int value = (int) ((stick * 200.0f) - 100.0f);
        return (byte) ((invert ? -1 : 1) * value & 255);
    }

    /**
     * XORs indexes 2 through length-3, which are the command, the payload-length byte and the
     * payload. This leaves out the start byte, the total-length byte and the last two slots for
     * checksum and end byte. A null array, a length under 6 or an array shorter than length gives
     * 0.
     */
    public final byte checksum(byte[] data, int length) {
        byte result = 0;
        if (data == null || length < 6 || data.length < length) {
            return result;
        }
        for (int i = 2; i <= length - 3; i++) {
            result = (byte) (result ^ data[i]);
        }
        return result;
    }

    /**
     * For a payload of n bytes the frame is n+6 long. The payload is placed by payload.length but
     * the array is sized by payloadLen, so every caller passes the array's own length. The total
     * and declared length bytes keep only their low 8 bits.
     */
    public final byte[] buildFrame(byte cmd, byte[] payload, int payloadLen) {
        int frameLen = payloadLen + 6;
        byte[] frame = new byte[frameLen];
        frame[0] = (byte) 165;
        frame[1] = (byte) (frameLen & 255);
        frame[2] = cmd;
        frame[3] = (byte) ((payloadLen + 2) & 255);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        // The checksum slot is still 0 here and lies outside the XOR range, so passing the whole
        // frame covers only the command, length byte and payload.
        frame[payload.length + 4] = checksum(frame, frameLen);
        frame[payload.length + 5] = (byte) 90;
        return frame;
    }

    /**
     * highNibble is 8 or more exactly when bit 7 of telemetry byte 7 is set. With no telemetry yet
     * it is 0, so this returns false.
     */
    public boolean isGpsReady() {
        boolean ok = false;
        FlyInfo info = this.flyInfo;
        if (info != null) {
            if (info.highNibble >= 8) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Both methods run synchronously inside onReceive; onCommandStatus gets the first payload byte
     * of a command 40 frame as 0..255.
     */
    public interface Listener {
        void onFlyInfoUpdated(DroneController2 controller);

        void onCommandStatus(DroneController2 controller, int status);
    }

    public interface RouteCallback {
        void onRouteCommand(DroneController2 controller, byte status);
    }

    public static class CommandPacket {
        public int flags = 0;
        public float altitude = 0.0f;
        public int heading = 0;
        public int gear = 0;
        public byte pilotFlag = 0;
        public float speed = 0.0f;
        public int status = 0;
        public double targetLongitude = 0.0d;
        public double targetLatitude = 0.0d;
        public byte extraFlag = 0;
        public byte extraFlag2 = 0;
        public byte mode;

        public CommandPacket(byte mode) {
            this.mode = mode;
        }

        /**
         * Clamps the fields in place, so the caller's packet changes, then writes 20 little-endian
         * bytes. The order is mode, flags, altitude in tenths, heading, gear, 0, speed in
         * hundredths (16 bits), status (16 bits, unclamped, low bits only), two zeros, then
         * longitude and latitude times 10^7 (32 bits each). Speed 150 becomes 15000, sent as 0x98
         * 0x3A, and altitude 12 becomes 120.
         */
        public byte[] toBytes() {
            if (this.flags < 0) {
                this.flags = 0;
            } else if (this.flags > 255) {
                this.flags = 255;
            }
            if (this.speed < 0.0f) {
                this.speed = 0.0f;
            } else if (this.speed > 655.35f) {
                this.speed = 655.35f;
            }
            if (this.altitude < 0.0f) {
                this.altitude = 0.0f;
            } else if (this.altitude > 12.0f) {
                this.altitude = 12.0f;
            }
            if (this.gear < 0) {
                this.gear = 0;
            } else if (this.gear > 255) {
                this.gear = 255;
            }
            if (this.heading < 0) {
                this.heading = 0;
            } else if (this.heading > 255) {
                this.heading = 255;
            }
            // Truncates toward zero, so 22.5 gives 225000000. Any value from -180 to 180 degrees
            // fits in the 32 bits written.
            long latE7 = (long) (this.targetLatitude * 1.0E7d);
            long lonE7 = (long) (this.targetLongitude * 1.0E7d);
            byte[] bytes = new byte[20];
            bytes[0] = this.mode;
            bytes[1] = (byte) (this.flags & 255);
            bytes[2] = (byte) (((int) (this.altitude * 10.0f)) & 255);
            bytes[3] = (byte) ((this.heading) & 255);
            bytes[4] = (byte) ((this.gear) & 255);
            bytes[5] = (byte) 0;
            bytes[6] = (byte) ((((int) (this.speed * 100.0f))) & 255);
            bytes[7] = (byte) (((((int) (this.speed * 100.0f))) >> 8) & 255);
            bytes[8] = (byte) ((this.status) & 255);
            bytes[9] = (byte) (((this.status) >> 8) & 255);
            bytes[10] = (byte) 0;
            bytes[11] = (byte) 0;
            bytes[12] = (byte) ((lonE7) & 255);
            bytes[13] = (byte) (((lonE7) >> 8) & 255);
            bytes[14] = (byte) (((lonE7) >> 16) & 255);
            bytes[15] = (byte) (((lonE7) >> 24) & 255);
            bytes[16] = (byte) ((latE7) & 255);
            bytes[17] = (byte) (((latE7) >> 8) & 255);
            bytes[18] = (byte) (((latE7) >> 16) & 255);
            bytes[19] = (byte) (((latE7) >> 24) & 255);
            return bytes;
        }
    }

    public static class FlyInfo {
        public int header;
        public int length;
        public float voltage;
        public float batteryVoltage;
        public int gasLevel;
        public float gpsPrecision;
        public int satelliteCount;
        public int lowNibble;
        public int highNibble;
        public int flyMode;
        public boolean motorStarted;
        public boolean gyroCheckPending;
        public boolean magCalibrated;
        public boolean lowVoltageAlarm;
        public int magState;
        public boolean remoteLost;
        public boolean reservedQ;
        public boolean reservedR;
        public int navState;
        public boolean gyroCalibrated;
        public float height;
        public int reservedV;
        public int heading;
        public int flightDistance;
        public int reservedY;
        public int flightTime;
        public int flyerVoltage8;
        public int reservedByte;
        public double latitude;
        public double longitude;
        public boolean reservedFlag0;
        public boolean reservedFlag1;
        public boolean reservedFlag2;
        public boolean reservedFlag3;
        public boolean reservedFlag4;
        public boolean landing;
        public boolean ascending;
        public boolean returning;
        public boolean circling;
        public boolean secondLowPower;
        public boolean rcSignalLost;
        public int statusByte;
        public float rcBattery;
        public boolean rcLowPower;
        public byte trailerByte;

        public boolean isGasOk() {
            return this.gasLevel > 15;
        }

        /**
         * Returns 0 after parsing. It returns -1 when the array is null or shorter than 36 bytes,
         * and then no field changes.
         */
        public static int parseFlyInfo(FlyInfo info, byte[] data) {
            return info.parse(data);
        }

        public final int parse(byte[] data) {
            if (data != null && data.length >= 36) {
                this.header = data[0] & 255;
                this.length = data[1] & 255;
                this.voltage = (data[2] & 255) * 0.1f;
                this.batteryVoltage = (data[3] & 255) * 0.1f;
                this.gasLevel = data[4] & 255;
                this.gpsPrecision = (data[5] & 255) * 0.1f;
                this.satelliteCount = data[6] & 255;
                // Byte 7 splits into two 4-bit values, so 0x93 gives lowNibble 3 and highNibble 9.
                // The & 15 after the shift drops the sign extension of bytes above 127.
                this.lowNibble = data[7] & 15;
                this.highNibble = (data[7] >> 4) & 15;
                this.flyMode = data[8] & 15;
                this.motorStarted = (data[8] & 16) != 0;
                this.gyroCheckPending = (data[8] & 32) != 0;
                this.magCalibrated = (data[8] & 64) != 0;
                this.lowVoltageAlarm = (data[8] & 128) != 0;
                this.magState = data[9] & 3;
                this.remoteLost = (data[9] & 4) != 0;
                this.reservedQ = (data[9] & 8) != 0;
                this.reservedR = (data[9] & 16) != 0;
                this.navState = 3 & (data[9] >> 5);
                this.gyroCalibrated = (data[9] & 8) != 0;
                // The short cast makes height signed: bytes 0xF6 0xFF give -10, which reads as
                // -1.0.
                this.height = ((short) ((data[10] & 255) | ((data[11] & 255) << 8))) * 0.1f;
                this.reservedV = (short) ((data[12] & 255) | ((data[13] & 255) << 8));
                this.heading = (short) ((data[14] & 255) | ((data[15] & 255) << 8));
                this.flightDistance = (data[16] & 255) | ((data[17] & 255) << 8);
                this.reservedY = (short) ((data[18] & 255) | ((data[19] & 255) << 8));
                this.flightTime = (data[20] & 255) | ((data[21] & 255) << 8);
                this.flyerVoltage8 = data[22] & 255;
                this.reservedByte = data[23] & 255;
                // The top byte shifted by 24 lands in the int's sign bit before the division. A
                // raw 225000000 gives 22.5, and byte 27 at 0x80 or above gives a negative value.
                this.latitude = ((data[24] & 255) | ((data[25] & 255) << 8) | ((data[26] & 255) << 16) | ((data[27] & 255) << 24)) / 1.0E7d;
                this.longitude = ((data[28] & 255) | ((data[29] & 255) << 8) | ((data[30] & 255) << 16) | ((data[31] & 255) << 24)) / 1.0E7d;
                this.reservedFlag0 = (data[32] & 1) != 0;
                this.reservedFlag1 = (data[32] & 2) != 0;
                this.reservedFlag2 = (data[32] & 4) != 0;
                this.reservedFlag3 = (data[32] & 8) != 0;
                this.reservedFlag4 = (data[32] & 16) != 0;
                this.landing = (data[32] & 32) != 0;
                this.ascending = (data[32] & 64) != 0;
                this.returning = (data[32] & 128) != 0;
                this.circling = (data[33] & 1) != 0;
                this.secondLowPower = (data[33] & 2) != 0;
                this.rcSignalLost = (data[33] & 4) != 0;
                this.statusByte = data[34] & 255;
                // Byte 34 is kept whole in statusByte and also split: the low 7 bits in tenths go
                // to rcBattery and bit 7 to rcLowPower. For example, 0x85 gives 0.5 and true.
                this.rcBattery = (data[34] & 127) * 0.1f;
                this.rcLowPower = (data[34] & 128) != 0;
                this.trailerByte = data[35];
                toString();
                return 0;
            }
            return -1;
        }

        /**
         * The tail prints statusByte as eight bits from bit 7 down to bit 0, then in hex, so 0x85
         * shows as [1000,0101]0x85.
         */
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "FlyInFo { 电压:%.1fv   InGas:%-3d   GPS精度:%-3d   卫星数量:%-3d   FlyMode:%-3d   马达启动:%d   IMU校准:%d   地磁校准:%d   低电压报警:%d   地磁校准状态:%-3d   遥控无信号:%d   导航状态:%-3d   Gyo校准:%d   高度:%.1fm   飞行距离:%-3d米   飞行时间:%-3d秒   飞行器电压H8:%-3d   Fly坐标:%10.7f, %10.7f   降落中:%d   上升中:%d   返航中:%d   环绕中:%d   二级低电:%d %sGPS  RC电量:%4.1fv RC低电:%-3d [%d%d%d%d,%d%d%d%d]0x%02x  }",
                    this.batteryVoltage, this.gasLevel, this.satelliteCount, this.highNibble, this.flyMode, this.motorStarted ? 1 : 0, this.gyroCheckPending ? 1 : 0, this.magCalibrated ? 1 : 0, this.lowVoltageAlarm ? 1 : 0, this.magState, this.remoteLost ? 1 : 0, this.navState, this.gyroCalibrated ? 1 : 0, this.height, this.flightDistance, this.flightTime, this.flyerVoltage8, this.latitude, this.longitude, this.landing ? 1 : 0, this.ascending ? 1 : 0, this.returning ? 1 : 0, this.circling ? 1 : 0, this.secondLowPower ? 1 : 0, this.rcSignalLost ? "无" : "有", this.rcBattery, this.rcLowPower ? 1 : 0, (this.statusByte & 128) == 128 ? 1 : 0, (this.statusByte & 64) == 64 ? 1 : 0, (this.statusByte & 32) == 32 ? 1 : 0, (this.statusByte & 16) == 16 ? 1 : 0, (this.statusByte & 8) == 8 ? 1 : 0, (this.statusByte & 4) == 4 ? 1 : 0, (this.statusByte & 2) == 2 ? 1 : 0, (this.statusByte & 1) == 1 ? 1 : 0, this.statusByte);
        }
    }

    public final byte[] encodeCommand(CommandPacket packet) {
        return encodeCommandWithHeader(packet, (byte) 34, (byte) 0, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * Returns null for a null packet. Otherwise it returns a 30-byte frame: 6 framing bytes around
     * the 4 header bytes and the 20 packet bytes.
     */
    public final byte[] encodeCommandWithHeader(CommandPacket packet, byte outerCmd, byte sub0, byte sub1, byte sub2, byte sub3) {
        if (packet == null) {
            return null;
        }
        byte[] payload = packet.toBytes();
        int totalLen = payload.length + 4;
        byte[] packetBytes = new byte[totalLen];
        packetBytes[0] = sub0;
        packetBytes[1] = sub1;
        packetBytes[2] = sub2;
        packetBytes[3] = sub3;
        System.arraycopy(payload, 0, packetBytes, 4, payload.length);
        return buildFrame(outerCmd, packetBytes, totalLen);
    }

    public boolean isRecentlyReceived() {
        return System.currentTimeMillis() - this.lastReceiveTime < 1000;
    }

    /**
     * Checks run in this order: minimum size and a long enough array, start 165 and end 90, the
     * checksum at len-2, then the declared length. Failures of the first two groups are logged
     * under separate tags, and a bad declared length is dropped silently. None of them touch
     * lastReceiveTime. The payload size is byte 3 minus 2, so the 7-byte calibration frame
     * declares 3 and carries 1 byte. A declared value under 2 or above len-4 is rejected.
     */
    public void onReceive(byte[] data, int len) {
        if (len < 6 || data.length < len || data[0] != (byte) 165 || data[len - 1] != (byte) 90) {
            HexLogger.logHex("异常", true, data, len);
        } else if (data[len - 2] != checksum(data, len)) {
            HexLogger.logHex("校错", true, data, len);
        } else if ((data[3] & 255) - 2 < 0 || (data[3] & 255) - 2 > len - 6) {
            // Declared length out of range for this frame: the frame is dropped.
        } else {
            byte[] payload = new byte[(data[3] & 255) - 2];
            System.arraycopy(data, 4, payload, 0, payload.length);
            switch (data[2] & 255) {
                case 9:
                    // Only refreshes the receive time.
                    break;
                case 29:
                    handleFlyInfo(payload);
                    break;
                case 34:
                    handleNavAck(payload);
                    HexLogger.logHex("解析", true, data, len);
                    break;
                case 40:
                    if (this.listener != null) {
                        this.listener.onCommandStatus(this, data[4] & 255);
                    }
                    HexLogger.logHex("解析", true, data, len);
                    break;
                default:
                    HexLogger.logHex("解析", true, data, len);
                    break;
            }
            this.lastReceiveTime = System.currentTimeMillis();
        }
    }

    /**
     * Payloads under 20 bytes are ignored, not even logged. Byte 4 picks the callback: 1 is the
     * mode buildNavCommand sends and 6 the mode buildSetPointCommand sends, matching the callbacks
     * they store. Byte 5 is passed on as the status, and any other byte 4 value calls nothing but
     * is still logged.
     */
    public final void handleNavAck(byte[] payload) {
        if (payload != null && payload.length >= 20) {
            switch (payload[4]) {
                case 1:
                    if (this.navCallback != null) {
                        this.navCallback.onRouteCommand(this, payload[5]);
                        break;
                    }
                    break;
                case 6:
                    if (this.secondaryCallback != null) {
                        this.secondaryCallback.onRouteCommand(this, payload[5]);
                        break;
                    }
                    break;
            }
            HexLogger.logHex("onDcCI_NavCmd", true, payload, payload.length);
        }
    }

    public final void handleFlyInfo(byte[] payload) {
        // parse needs 36 bytes, so a shorter payload leaves flyInfo unchanged and the listener
        // is not called.
        if (payload != null && payload.length >= 36) {
            FlyInfo.parseFlyInfo(this.flyInfo, payload);
            if (this.listener != null) {
                this.listener.onFlyInfoUpdated(this);
            }
        }
    }

    /**
     * Mode 6 with the default header. The heading is cut to an int and then clamped to 0..255 by
     * toBytes, so 300.7 goes out as 255 and -5 as 0.
     */
    public byte[] buildSetPointCommand(double lat, double lon, float alt, float speed, float heading, int cmd, RouteCallback cb) {
        this.secondaryCallback = cb;
        CommandPacket packet = new CommandPacket((byte) 6);
        packet.flags = cmd;
        packet.heading = (int) heading;
        packet.altitude = alt;
        packet.speed = speed;
        packet.targetLatitude = lat;
        packet.targetLongitude = lon;
        return encodeCommand(packet);
    }

    /**
     * The speed field carries the last parsed height, clamped to 0..655.35, so a negative height
     * is sent as 0. Leaves the GPS modes (follow, orbit, route).
     */
    public byte[] buildExitGpsCommand() {
        CommandPacket packet = new CommandPacket((byte) 10);
        packet.speed = this.flyInfo.height;
        return encodeCommand(packet);
    }

    /**
     * Builds its own 20-byte payload under command 37 without CommandPacket, so nothing is
     * clamped. index keeps its low 8 bits, and altitude and speed in hundredths keep their low 16
     * bits. Alt 30.5 gives 3050, sent as 0xEA 0x0B, and longitude then latitude follow times 10^7.
     */
    public byte[] buildWaypointFrame(double lat, double lon, int index, float alt, float speed) {
        int altCm = (int) (alt * 100.0f);
        int speedCm = (int) (speed * 100.0f);
        long latE7 = (long) (lat * 1.0E7d);
        long lonE7 = (long) (lon * 1.0E7d);
        byte[] payload = {(byte) (index & 255), 4, (byte) (altCm & 255), (byte) ((altCm >> 8) & 255), (byte) (speedCm & 255), (byte) ((speedCm >> 8) & 255), 0, 0, 0, 0, 0, 0, (byte) (lonE7 & 255), (byte) ((lonE7 >> 8) & 255), (byte) ((lonE7 >> 16) & 255), (byte) ((lonE7 >> 24) & 255), (byte) (latE7 & 255), (byte) ((latE7 >> 8) & 255), (byte) ((latE7 >> 16) & 255), (byte) ((latE7 >> 24) & 255)};
        return buildFrame((byte) 37, payload, 20);
    }

    /**
     * Like buildExitGpsCommand, this sends the last height in the speed field. Starts the orbit or
     * route the drone has acknowledged.
     */
    public byte[] buildGpsRequest() {
        CommandPacket packet = new CommandPacket((byte) 9);
        packet.speed = this.flyInfo.height;
        return encodeCommand(packet);
    }

    /**
     * 150.0 is sent as 15000 hundredths, as take-off does in mode 2. Lands, or on the ground stops
     * the motors (lock).
     */
    public byte[] buildLandOrLockCommand() {
        CommandPacket packet = new CommandPacket((byte) 3);
        packet.speed = 150.0f;
        return encodeCommand(packet);
    }

    /** Returns home, at the last height. */
    public byte[] buildReturnHomeCommand() {
        CommandPacket packet = new CommandPacket((byte) 4);
        packet.speed = this.flyInfo.height;
        return encodeCommand(packet);
    }

    public byte[] buildPilotCommand(boolean enable) {
        CommandPacket packet = new CommandPacket((byte) 2);
        packet.speed = enable ? 150.0f : 0.0f;
        return encodeCommand(packet);
    }

    /**
     * Reads the stick values and buttonState held by DeviceState at call time. buttonState 1 maps
     * to 64, 2 to -64 (0xC0) and anything else to 0. Only throttle is inverted, so full throttle
     * 1.0 is sent as -100. The 5-byte payload gives an 11-byte command 47 frame.
     */
    public byte[] buildJoystickFrame() {
        int button;
        if (buttonState == 1) {
            button = 64;
        } else if (buttonState == 2) {
            button = -64;
        } else if (buttonState == 0) {
            button = 0;
        } else {
            button = 0;
        }
        byte[] payload = {toSignedByte(throttle, true), toSignedByte(yaw, false), toSignedByte(pitch, false), toSignedByte(roll, false), (byte) button};
        return buildFrame((byte) 47, payload, payload.length);
    }

    public static class Payload {
        public byte[] data;
        public String name;
        public int code;

        public Payload(String name, byte[] data, int code) {
            this.name = name;
            this.data = data;
            this.code = code;
        }
    }
}
