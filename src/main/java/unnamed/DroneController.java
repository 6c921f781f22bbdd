/*
 * Keeps a live picture of a flight controller's reported state and builds the byte frames sent
 * back to it. parsePacket checks framing and checksum on each incoming frame, copies out the
 * payload and dispatches it by type byte to one parser. Most parsers decode bit-packed fields into
 * the public fields and then notify stateCallback, configCallback or a command callback. The
 * builders pack stick, trim and flag values from DeviceState, GPS targets, or flight plan settings
 * into frames. Each frame has HEADER, a type, a payload length, the payload and an XOR checksum.
 * The drone type string is saved in preferences and read back by the constructor.
 */
package unnamed;

import android.text.TextUtils;

import com.aldeza.fldpublicpro.MyApplication;

import java.util.Locale;

public class DroneController extends DeviceState {


    /**
     * Receives the first payload byte of a reply to a GPS around or point command; which one
     * depends on whether it was stored as aroundCallback or pointCallback.
     */
    public interface CommandCallback {
        void onCommand(DroneController device, byte command);
    }

    /**
     * Called by parseDroneInfo after the limits and drone type have been decoded.
     */
    public interface ConfigCallback {
        void onConfigured(DroneController device);
    }

    /**
     * Called after a status, GPS, sensor or ID payload has been decoded into the fields, so the
     * listener can read them through the getters.
     */
    public interface StateCallback {
        void onStateChanged(DroneController device);
    }

    // First byte of every outgoing command packet
    private final static byte HEADER = 0x68;
    /**
     * Set by buildGpsAroundCommand and invoked when a reply of type -125 arrives; each later build
     * call replaces it.
     */
    public CommandCallback aroundCallback = null;
    /**
     * Set by buildGpsPointCommand and invoked for reply type -124.
     */
    public CommandCallback pointCallback = null;
    /**
     * Set by buildFlightPlanCommand and invoked by parseDroneInfo for reply type -118.
     */
    public ConfigCallback configCallback = null;
    public StateCallback stateCallback = null;
    /**
     * Loaded from preferences in the constructor, then overwritten by parseDroneInfo or
     * parseDroneId, which both write it back under the same key.
     */
    public String droneType = "";
    /**
     * These defaults stand until parseDroneInfo replaces the three limits with decoded 10-, 12-
     * and 8-bit values.
     */
    public float heightLimit = 500.0F;
    public float distanceLimit = 5000.0F;
    public int radiusLimit = 30;
    public float velocityX = 0;
    public float velocityY = 0;
    public float velocityZ = 0;
    /**
     * These flags start true and are only replaced once parseFlightStatus has decoded a status
     * payload.
     */
    public boolean gpsFixed = true;
    public boolean homeSet = true;
    public boolean compassOk = true;
    public boolean frontSensorOk = true;
    public boolean altitudeHold = true;
    public boolean gyroChecked = true;
    public boolean compassHorizontalChecked = true;
    public boolean compassVerticalChecked = true;
    public int battery = 0;
    public int voltageRaw = 0;
    public int lowBatteryLevel = 0;
    public boolean lightOn = false;
    public int gpsSignal = 0;
    public int lockState = 0;
    public int flightMode = 0;
    public int returnHomeState = 0;
    public boolean flying = false;
    public boolean returningHome = false;
    public boolean hovering = false;
    public boolean landing = false;
    public boolean ultrasonicOk = false;
    public boolean autoTakeoff = false;
    /**
     * -1 marks that no status payload has been decoded yet; decoded values are 0..31.
     */
    public int stepIndex = -1;
    public boolean gpsReady = false;
    public int satelliteCount = 0;
    public int fixedPointState = 0;
    public int rcModeState = 0;
    public int sensorMode = 0;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public float height = 0;
    public float barometerAltitude = 0;
    public float speed = 0;
    public float humidity = 0;
    /**
     * Stays -1 until one of the three parsers that share the compass, voltage and direction layout
     * has run; decoded values are 0..1023.
     */
    public int magInterference = -1;
    public int batteryVoltageRaw = 0;
    public int directionRaw = 0;
    public boolean sonarOn = false;
    public int tiltAngle = 0;
    public boolean rtkFixed = false;
    public float rtkAltitude = 0;
    public int statusCode = 0;
    public boolean pitchLocked = false;
    public boolean rollLocked = false;
    public boolean failsafeActive = false;
    public boolean imuHealthy = false;
    public boolean barometerOk = false;
    public boolean magnetometerOk = false;
    public boolean rangeOk = false;
    public int errorCode = 0;
    public boolean gpsSignalGood = false;
    public boolean visionOk = false;
    public boolean landingGearDown = false;
    public String secondaryCode = "";
    public int versionCode = 0;
    /**
     * Holds the last flight status payload for the hex dump in getStatusText; null until one
     * arrives.
     */
    public byte[] flightStatusBytes = null;
    /**
     * Updated by parsePacket for every frame that passes framing and checksum, including types no
     * case handles.
     */
    public long lastReceiveTime = 0;

    // XOR of every byte between the first byte and the checksum byte
    public final byte calcChecksum(byte[] data) {
        // Example: for {0x68, 0x01, 0x03, 0x00} the loop XORs indices 1 and 2, giving 0x01 ^ 0x03
        // = 0x02. The header and the last slot are never included, so the checksum slot may hold
        // anything when this is called. Arrays under 3 bytes yield 0.
        byte result = 0;
        if (data == null || data.length < 3) return 0;
        for (int i = 1; i <= data.length - 2; i++) {
            result ^= data[i];
        }
        return result;
    }

    public DroneController() {
        // Passes fixed values to DeviceState, then restores the drone type saved by an earlier
        // parseDroneInfo or parseDroneId, defaulting to the empty string.
        super(255.0F, 63.0F, 2);
        droneType = (String) PrefsHelper.getValue(MyApplication.getAppContext(), "DroneType", "");
    }

    public boolean isHomeSet() {
        return this.homeSet;
    }

    public float getTiltAngle() {
        return this.tiltAngle;
    }

    public float getBatteryVoltage() {
        // batteryVoltageRaw is a 12-bit count in hundredths, e.g. 1260 gives 12.6.
        return this.batteryVoltageRaw / 100.0f;
    }

    public float getVoltage() {
        // voltageRaw is a 7-bit count in tenths from the flight status payload, e.g. 111 gives
        // 11.1, so the range is 0.0..12.7.
        return this.voltageRaw / 10.0f;
    }

    public int getBattery() {
        return this.battery;
    }

    public boolean isReturningHome() {
        return this.returningHome;
    }

    public int getGpsSignal() {
        return this.gpsSignal;
    }

    public boolean isAltitudeHold() {
        return this.altitudeHold;
    }

    public String getStatusText() {
        StringBuilder sb = new StringBuilder();
        // Builds one line of decoded values and a second line with a hex dump of the last flight
        // status payload; Locale.ENGLISH keeps the decimal separator a dot.
        sb.append(String.format(Locale.ENGLISH, "电压:%.1f 低电:%d 锁:%d 模式:%d 返航:%d 定点:%d RC模式:%d",
                getVoltage(),
                getLowBatteryLevel(),
                getLockState(),
                getFlightMode(),
                getReturnHomeState(),
                getFixedPointState(),
                getRcModeState()));
        sb.append("\n").append(flightStatusBytes != null
                ? HexLogger.logHex("飞控状态:", true, flightStatusBytes, flightStatusBytes.length)
                : "飞控状态:null");
        return sb.toString();
    }

    public int getFlightMode() {
        return this.flightMode;
    }

    public int getReturnHomeState() {
        return this.returnHomeState;
    }

    public boolean isGpsReady(){
        return gpsReady;
    }

    public boolean isFrontSensorOk() {
        return this.frontSensorOk;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public boolean isSonarOn() {
        return sonarOn;
    }

    public boolean isGyroChecked() {
        return this.gyroChecked;
    }

    public boolean isGpsFixed() {
        return this.gpsFixed;
    }

    public boolean isAutoTakeoff() {
        return this.autoTakeoff;
    }

    public int getLowBatteryLevel() {
        return this.lowBatteryLevel;
    }

    public boolean isCompassOk() {
        return this.compassOk;
    }

    public int getMagInterference() {
        return this.magInterference;
    }

    public boolean isCompassHorizontalChecked() {
        return this.compassHorizontalChecked;
    }

    public boolean isCompassVerticalChecked() {
        return this.compassVerticalChecked;
    }

    public float getDistanceLimit() {
        return this.distanceLimit;
    }

    public float getHeightLimit() {
        return this.heightLimit;
    }

    public float getBestAltitude() {
        // Uses the RTK altitude only while the last GPS or extended status reported an RTK fix.
        return this.rtkFixed ? this.rtkAltitude : this.barometerAltitude;
    }

    public boolean isGuidedMode() {
        // Compares the 4-bit flightMode decoded from the status payload against 2.
        return this.flightMode == 2;
    }

    public int getSensorMode() {
        return this.sensorMode;
    }

    public byte[] buildStatusPacket() {
        // Frame layout is header, type 1, payload length 13, payload in bytes 3..15 and checksum
        // at 16, so the total length equals the length field plus 4. Channel and trim inputs come
        // from DeviceState.
        byte rollTrimCode = encodeTrim(rollTrim);
        byte pitchTrimCode = encodeTrim(pitchTrim);
        int aux1 = auxChannel1;
        int aux2 = auxChannel2;
        int aux3 = auxChannel3;
        byte[] packet = new byte[17];
        packet[0] = HEADER;
        packet[1] = 1;
        packet[2] = 13;
        packet[3] = encodeChannel(roll, rollTrim, 1, true);
        packet[4] = encodeChannel(pitch, pitchTrim, 1, true);
        packet[5] = encodeChannel(throttle, throttleTrim, 1, false);
        packet[6] = encodeChannel(yaw, yawTrim, 1, true);
        // The pitch trim code is split: its two low bits go to bits 6..7 here and its bits 2..5 go
        // to bits 0..3 of byte 8. The low six bits of the roll trim code fill the rest of this
        // byte.
        packet[7] = (byte) ((pitchTrimCode & 3) << 6 | (rollTrimCode & 63));
        int byte8Bits = (((pitchTrimCode >> 2) & 15) | (flagByte8Bit4 != 0 ? 16 : 0)) | (flagByte8Bit5 ? 32 : 0);
        packet[8] = (byte) ((flagByte8Bit7 ? 128 : 0) | (byte8Bits | (flagByte8Bit6 ? 64 : 0)));
        // Byte 9 maps each flagByte9BitN to bit N.
        int bit7 = 0;
        int bit0 = flagByte9Bit0 ? 1 : 0;
        int bit1 = flagByte9Bit1 ? 2 : 0;
        int bit2 = flagByte9Bit2 ? 4 : 0;
        int bit3 = flagByte9Bit3 ? 8 : 0;
        int bit4 = flagByte9Bit4 ? 16 : 0;
        int bit5 = flagByte9Bit5 ? 32 : 0;
        int bit6 = flagByte9Bit6 ? 64 : 0;
        if (flagByte9Bit7) {
            bit7 = 128;
        }
        packet[9] = (byte) (bit7 | bit0 | bit1 | bit2 | bit3 | bit4 | bit5 | bit6);
        // Byte 10 packs four flag bits into bits 0..3 and two 2-bit mode values into bits 4..5 and
        // 6..7; higher bits of either mode value are masked off.
        packet[10] = (byte) ((flagByte10Bit2 ? 4 : 0) | (flagByte10Bit0 ? 1 : 0) | (flagByte10Bit1 ? 2 : 0) | (flagByte10Bit3 ? 8 : 0)
                | ((modeByte10Low & 3) << 4) | ((modeByte10High & 3) << 6));
        // The aux channels are packed lowest bits first across bytes 11..15. aux1 bits 0..2 go to
        // the top of byte 11, bits 3..10 to byte 12 and bit 11 to byte 13 bit 0. aux2 bits 0..6
        // fill the rest of byte 13 and bits 7..11 the low five bits of byte 14. aux3 bits 0..2 go
        // to the top of byte 14 and bits 3..10 to byte 15. Example aux1 = 0x5A3: byte 11 gets 3 <<
        // 5, byte 12 gets 0xB4 and byte 13 bit 0 gets 0.
        packet[11] = (byte) ((((flagByte11Bit0 ? 1 : 0) | (flagByte11Bit1 ? 2 : 0)) | (flagByte11Bit2 ? 4 : 0)) | (flagByte11Bit3 ? 8 : 0)
                | (flagByte11Bit4 ? 16 : 0) | ((aux1 & 7) << 5));
        packet[12] = (byte) ((aux1 >> 3) & 255);
        packet[13] = (byte) ((aux2 & 127) << 1 | ((aux1 >> 11) & 1));
        packet[14] = (byte) ((aux2 >> 7) & 31 | ((aux3 & 7) << 5));
        packet[15] = (byte) ((aux3 >> 3) & 255);
        // Must run after every payload byte is set, since the checksum covers bytes 1..15.
        packet[16] = calcChecksum(packet);
        return packet;
    }

    public boolean isFlying() {
        return this.flying;
    }

    public int getRcModeState() {
        return this.rcModeState;
    }

    public boolean isLanding() {
        return this.landing;
    }

    public boolean isHovering() {
        return this.hovering;
    }

    public boolean isLightOn() {
        return this.lightOn;
    }

    public byte[] buildLocationCommand(double lat, double lng) {
        // Degrees are scaled by 1e7 and truncated, e.g. 22.5 becomes 225000000 (0x0D693A40), which
        // cmdLocation sends as bytes 40 3A 69 0D.
        return cmdLocation((long) (lat * 1.0E7d), (long) (lng * 1.0E7d));
    }

    public byte[] buildGpsPointCommand(double lat, double lng, int heightHold, float angleError, float yawNorm, int mAround, CommandCallback callback) {
        // The callback replaces any earlier one and is run by notifyPointCallback when a reply of
        // type -124 arrives.
        this.pointCallback = callback;
        // Clamping keeps each value inside its bit field in cmdGpsPoint. heightHold takes 5 bits
        // (0..31), angleError times 10 takes up to 4095 (12 bits), yawNorm times 10 takes up to
        // 127 (7 bits) and mAround takes one byte. Example: angleError 12.34 becomes 123.
        if (heightHold < 0) {
            heightHold = 0;
        } else if (heightHold > 31) {
            heightHold = 31;
        }
        float angleVal = (angleError < 0.0f) ? 0.0f : (angleError > 409.5f ? 409.5f : angleError);
        float yawVal = (yawNorm < 0.0f) ? 0.0f : (yawNorm > 12.7f ? 12.7f : yawNorm);
        int aroundVal = (mAround < 0) ? 0 : (mAround > 255 ? 255 : mAround);
        return cmdGpsPoint((long) (lat * 1.0E7d), (long) (lng * 1.0E7d), heightHold, (int) (angleVal * 10.0f), (int) (yawVal * 10.0f), aroundVal);
    }

    public float getHeight() {
        return this.height;
    }

    public void parseDroneInfo(byte[] infoData) {
        // Shorter payloads are ignored without touching any field or calling configCallback.
        if (infoData == null || infoData.length < 12) return;
        int namelength = 0;
        // The name is the first 8 bytes up to the first zero; a zero first byte makes droneType
        // null.
        while (namelength < 8) {
            if ((infoData[namelength] & 255) == 0) break;
            namelength++;
        }
        this.droneType = namelength > 0 ? new String(infoData, 0, namelength) : null;

        // heightLimit takes byte 8 plus the low 2 bits of byte 9 (0..1023), e.g. 0xF4, 0x01 give
        // 244 + 256 = 500. distanceLimit takes the upper 6 bits of byte 9 and the low 6 of byte 10
        // (0..4095). radiusLimit takes the top 2 bits of byte 10 and the low 6 of byte 11
        // (0..255).
        this.heightLimit = (infoData[8] & 255) | ((infoData[9] & 3) << 8);
        this.distanceLimit = ((infoData[9] >> 2) & 63) | (((infoData[10] & 63) << 6));
        this.radiusLimit = ((infoData[10] >> 6) & 3) | ((infoData[11] & 63) << 2);

        // Runs with all three limits and droneType already updated.
        if (this.configCallback != null) {
            this.configCallback.onConfigured(this);
        }
        PrefsHelper.putValue(MyApplication.getAppContext(), "DroneType", droneType);
    }

    public float getAltitude() {
        // Same selection rule as getBestAltitude.
        return rtkFixed ? rtkAltitude : barometerAltitude;
    }

    public void parseAck(byte[] ackData) {
    }

    public float getSpeed() {
        return this.speed;
    }

    public void parseFlightStatus(byte[] statusData) {
        if (statusData == null || statusData.length < 14) return;
        // Each velocity is an unsigned little-endian 16-bit value in hundredths, e.g. 0x2C, 0x01
        // gives 300, which is 3.0; the range is 0.0..655.35.
        this.velocityX = ((statusData[0] & 255) | ((statusData[1] & 255) << 8)) / 100.0f;
        this.velocityY = ((statusData[2] & 255) | ((statusData[3] & 255) << 8)) / 100.0f;
        this.velocityZ = ((statusData[4] & 255) | ((statusData[5] & 255) << 8)) / 100.0f;
        // Byte 6 carries eight independent flags, one per bit from bit 0 upward.
        this.gpsFixed = (statusData[6] & 1) == 1;
        this.homeSet = (statusData[6] & 2) == 2;
        this.compassOk = (statusData[6] & 4) == 4;
        this.frontSensorOk = (statusData[6] & 8) == 8;
        this.altitudeHold = (statusData[6] & 16) == 16;
        this.gyroChecked = (statusData[6] & 32) == 32;
        this.compassHorizontalChecked = (statusData[6] & 64) == 64;
        this.compassVerticalChecked = (statusData[6] & 128) == 128;
        // battery is the low 7 bits of byte 7. Its top bit becomes the lowest bit of voltageRaw,
        // whose other six bits come from byte 8 bits 0..5.
        this.battery = statusData[7] & 127;
        this.voltageRaw = ((statusData[7] >> 7) & 1) | ((statusData[8] & 63) << 1);
        this.lowBatteryLevel = (statusData[8] >> 6) & 3;
        this.lightOn = (statusData[9] & 1) == 1;
        this.gpsSignal = (statusData[9] >> 1) & 3;
        this.lockState = (statusData[9] >> 3) & 3;
        // flightMode is 4 bits: byte 9 bits 5..7 are its low three and byte 10 bit 0 is its high
        // bit. So byte 9 = 0x40 with byte 10 = 0x00 gives 2, the value isGuidedMode checks.
        this.flightMode = ((statusData[9] >> 5) & 7) | ((statusData[10] & 1) << 3);
        this.returnHomeState = (statusData[10] >> 1) & 7;
        this.flying = ((statusData[10] >> 4) & 1) == 1;
        this.returningHome = ((statusData[10] >> 5) & 1) == 1;
        this.hovering = ((statusData[10] >> 6) & 1) == 1;
        this.landing = ((statusData[10] >> 7) & 1) == 1;
        this.ultrasonicOk = (statusData[11] & 1) == 1;
        this.autoTakeoff = ((statusData[11] >> 1) & 1) == 1;
        // stepIndex occupies bits 2..6 of byte 11, leaving bit 7 for gpsReady.
        this.stepIndex = (statusData[11] >> 2) & 31;
        this.gpsReady = ((statusData[11] >> 7) & 1) == 1;
        this.satelliteCount = statusData[12] & 127;
        // fixedPointState joins byte 12 bit 7 as its low bit with byte 13 bit 0 as its high bit.
        this.fixedPointState = ((statusData[12] >> 7) & 1) | ((statusData[13] & 1) << 1);
        this.rcModeState = (statusData[13] >> 1) & 3;
        this.sensorMode = (statusData[13] >> 3) & 3;
        // The array is kept as is, not copied; parsePacket passes a fresh payload array each time.
        this.flightStatusBytes = statusData;
        // Runs once all fields of this payload are updated, so listeners see one consistent
        // snapshot.
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(this);
        }
    }

    public int getFixedPointState() {
        return this.fixedPointState;
    }


    public void parseGpsAndSensors(byte[] gpsData) {
        if (gpsData == null || gpsData.length < 13) return;
        // Latitude and longitude are signed 32-bit little-endian values in units of 1e-7 degree,
        // the inverse of the encoding in buildLocationCommand; bytes 40 3A 69 0D give 22.5.
        this.latitude = ((gpsData[3] & 255) << 24 | ((gpsData[2] & 255) << 16) | ((gpsData[1] & 255) << 8) | (gpsData[0] & 255)) / 1.0E7d;
        this.longitude = ((gpsData[7] & 255) << 24 | ((gpsData[6] & 255) << 16) | ((gpsData[5] & 255) << 8) | (gpsData[4] & 255)) / 1.0E7d;
        // height is 12 bits offset by 1000 and in tenths, so raw 0..4095 maps to -100.0..309.5,
        // e.g. 1250 gives 25.0.
        this.height = (((gpsData[8] & 255) | ((gpsData[9] & 15) << 8)) - 1000) / 10.0f;
        // barometerAltitude is 13 bits in tenths, giving 0.0..819.1. Byte 9's high nibble forms
        // bits 0..3, byte 10 forms bits 4..11 and byte 11 bit 0 forms bit 12.
        this.barometerAltitude = ((((gpsData[10] & 255) << 4) | ((gpsData[9] >> 4) & 15) | ((gpsData[11] & 1) << 12)) / 10.0f);
        // speed uses the remaining 7 bits of byte 11, giving 0.0..12.7.
        this.speed = ((gpsData[11] >> 1) & 127) / 10.0f;
        // The byte is read signed, so humidity ranges from -12.8 to 12.7.
        this.humidity = gpsData[12] / 10.0f;
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(this);
        }
    }


    public float getHumidity() {
        return this.humidity;
    }

    public void parseSpeedPacket(byte[] speedData) {
        if (speedData == null || speedData.length < 4) return;
        // The first four bytes use the same layout in parseGpsStatus and parseExtendedStatus:
        // compass interference 10 bits, battery voltage 12 bits, direction 10 bits.
        this.magInterference = (speedData[0] & 255) | ((speedData[1] & 3) << 8);
        // getBatteryVoltage divides this 12-bit value by 100.
        this.batteryVoltageRaw = ((speedData[1] >> 2) & 63) | ((speedData[2] & 63) << 6);
        // directionRaw is 10 bits: byte 2's top two bits as bits 0..1 and byte 3 as bits 2..9.
        this.directionRaw = ((speedData[2] >> 6) & 3) | ((speedData[3] & 255) << 2);
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(this);
        }
    }

    public boolean isVdfDrone() {
        // Exact match against the stored type; the empty default and a null from parseDroneInfo
        // both give false.
        return "LM001VDF".equals(this.droneType);
    }

    public void parseGpsStatus(byte[] statusData) {
        if (statusData == null || statusData.length < 8) return;
        this.magInterference = (statusData[0] & 255) | ((statusData[1] & 3) << 8);
        this.batteryVoltageRaw = ((statusData[1] >> 2) & 63) | ((statusData[2] & 63) << 6);
        this.directionRaw = ((statusData[2] >> 6) & 3) | ((statusData[3] & 255) << 2);
        // Byte 4 holds the sonar flag in bit 0 and a 7-bit tilt angle (0..127) in bits 1..7.
        this.sonarOn = (statusData[4] & 1) == 1;
        this.tiltAngle = (statusData[4] >> 1) & 127;
        // rtkFixed switches getAltitude and getBestAltitude between rtkAltitude and
        // barometerAltitude.
        this.rtkFixed = (statusData[5] & 1) == 1;
        // RTK altitude is a 13-bit count in tenths, divided like barometerAltitude.
        this.rtkAltitude = (((statusData[5] >> 1) & 127) | ((statusData[6] & 63) << 7)) / 10.0f;
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(this);
        }
    }

    public boolean isRtkFixed() {
        return this.rtkFixed;
    }


    public final void parseExtendedStatus(byte[] extData) {
        // Bytes 0..6 decode exactly as in parseGpsStatus; bytes 7..9 add the status, lock, health
        // and error fields below.
        if (extData.length < 10) return;
        this.magInterference = (extData[0] & 255) | ((extData[1] & 3) << 8);
        this.batteryVoltageRaw = ((extData[1] >> 2) & 63) | ((extData[2] & 63) << 6);
        this.directionRaw = ((extData[2] >> 6) & 3) | ((extData[3] & 255) << 2);
        this.sonarOn = (extData[4] & 1) == 1;
        this.tiltAngle = (extData[4] >> 1) & 127;
        this.rtkFixed = (extData[5] & 1) == 1;
        this.rtkAltitude = (((extData[5] >> 1) & 127) | ((extData[6] & 63) << 7)) / 10.0f;
        // statusCode is 7 bits (0..127): byte 6 bits 6..7 form its low two bits and byte 7 bits
        // 0..4 sit above them.
        this.statusCode = ((extData[6] >> 6) & 3) | ((extData[7] & 31) << 2);
        this.pitchLocked = ((extData[7] >> 5) & 1) == 1;
        this.rollLocked = ((extData[7] >> 6) & 1) == 1;
        this.failsafeActive = ((extData[7] >> 7) & 1) == 1;
        this.imuHealthy = (extData[8] & 1) == 1;
        this.barometerOk = ((extData[8] >> 1) & 1) == 1;
        this.magnetometerOk = ((extData[8] >> 2) & 1) == 1;
        this.rangeOk = ((extData[8] >> 3) & 1) == 1;
        // errorCode is 5 bits (0..31): byte 8's high nibble plus byte 9 bit 0 as bit 4.
        this.errorCode = ((extData[8] >> 4) & 15) | ((extData[9] & 1) << 4);
        this.gpsSignalGood = ((extData[9] >> 1) & 1) == 1;
        this.visionOk = ((extData[9] >> 2) & 1) == 1;
        this.landingGearDown = ((extData[9] >> 3) & 1) == 1;
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(this);
        }
    }

    // Incoming packets: 0x58, type, payload length, payload, checksum
    public int parsePacket(byte[] packetData) {
        // The length byte is read signed, so only payload lengths 0..127 can satisfy the rule that
        // the total equals length + 4; 88 is 0x58. Any framing failure returns -1.
        if (packetData == null || packetData.length < 4 || packetData.length != packetData[2] + 4 || packetData[0] != 88) {
            return -1;
        }
        // A checksum mismatch is logged with both values and returns -2 without changing any field
        // or lastReceiveTime.
        byte checksum = calcChecksum(packetData);
        if (checksum != packetData[packetData.length - 1]) {
            HexLogger.logHex(String.format(Locale.ENGLISH, "CheckError: (0x%02x != 0x%02x) ", checksum, packetData[packetData.length - 1]), true, packetData, packetData.length);
            return -2;
        }
        // Copying the payload lets each parser index from 0 and keep the array, as
        // parseFlightStatus does, without holding the whole frame.
        byte[] payload = new byte[packetData[2]];
        System.arraycopy(packetData, 3, payload, 0, payload.length);
        // Type bytes are compared signed, so -117 is 0x8B and -2 is 0xFE. An unknown type calls no
        // parser but still counts as received.
        switch (packetData[1]) {
            case -100:
                parseExtendedStatus(payload);
                break;
            case -124:
                notifyPointCallback(payload);
                break;
            case -125:
                notifyAroundCallback(payload);
                break;
            case -113:
                parseGpsStatus(payload);
                break;
            case -116:
                parseGpsAndSensors(payload);
                break;
            case -114:
                parseSpeedPacket(payload);
                break;
            case -117:
                parseFlightStatus(payload);
                break;
            case -118:
                parseDroneInfo(payload);
                break;
            case -115:
                parseAck(payload);
                break;
            case -2:
                parseDroneId(payload);
                break;
        }
        // Set only after dispatch, so listeners called from a parser still see the previous
        // receive time.
        this.lastReceiveTime = System.currentTimeMillis();
        return 0;
    }

    public void parseDroneId(byte[] idData) {
        // The 25-byte ID carries a 12-byte type string, a 12-byte secondary code and a version
        // byte. Both strings use the platform default charset with no trimming.
        if (idData == null || idData.length < 25) return;
        this.droneType = new String(idData, 0, 12);
        this.secondaryCode = new String(idData, 12, 12);
        this.versionCode = idData[24] & 255;
        // Saved under the same key as parseDroneInfo, so whichever arrived last is what the
        // constructor restores.
        PrefsHelper.putValue(MyApplication.getAppContext(), "DroneType", this.droneType);
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(this);
        }
    }

    public long getLastReceiveTime() {
        return this.lastReceiveTime;
    }

    public void notifyAroundCallback(byte[] payload) {
        // Ignores empty payloads and the case where no around command has registered a callback;
        // only the first payload byte is passed on.
        if (payload == null || payload.length < 1 || this.aroundCallback == null) return;
        this.aroundCallback.onCommand(this, payload[0]);
    }

    public void notifyPointCallback(byte[] payload) {
        if (payload == null || payload.length < 1 || this.pointCallback == null) return;
        this.pointCallback.onCommand(this, payload[0]);
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getLockState() {
        return this.lockState;
    }

    public float getVelocityY() {
        return this.velocityY;
    }

    public float getVelocityX() {
        return this.velocityX;
    }

    public float getVelocityZ() {
        return this.velocityZ;
    }

    public boolean isUltrasonicOk() {
        return this.ultrasonicOk;
    }

    public byte[] buildFlightPlanCommand(String waypointName, float photoSpacing, float cruiseHeight, int triggerMode, float degrees, float maxDistance, float orbitTime, ConfigCallback callback) {
        // The callback is only invoked later, when parseDroneInfo handles a reply of type -118.
        this.configCallback = callback;
        // The clamps keep values within their fields: spacing 8 bits, height and distance 10 bits,
        // orbitTime up to 5000 within 14 bits, and degrees -127..127 as an 8-bit two's complement
        // value. The int casts below truncate any fractions.
        if (photoSpacing < 0.0f) photoSpacing = 0.0f;
        else if (photoSpacing > 255.0f) photoSpacing = 255.0f;
        if (cruiseHeight < 0.0f) cruiseHeight = 0.0f;
        else if (cruiseHeight > 1023.0f) cruiseHeight = 1023.0f;
        if (degrees < -127.0f) degrees = -127.0f;
        else if (degrees > 127.0f) degrees = 127.0f;
        if (maxDistance < 0.0f) maxDistance = 0.0f;
        else if (maxDistance > 1023.0f) maxDistance = 1023.0f;
        if (orbitTime < 0.0f) orbitTime = 0.0f;
        else if (orbitTime > 5000.0f) orbitTime = 5000.0f;
        byte[] bytes = TextUtils.isEmpty(waypointName) ? null : waypointName.getBytes();
        int spacing = (int) photoSpacing;
        int height = (int) cruiseHeight;
        int angle = (int) degrees;
        int distance = (int) maxDistance;
        int speed = (int) orbitTime;
        byte[] packet = new byte[19];
        packet[0] = HEADER;
        packet[1] = 10;
        packet[2] = 15;
        // Copies at most 8 name bytes and pads with zeros; a null or empty name sends 8 zero
        // bytes.
        for (int index = 0; index < 8; index++) {
            packet[3 + index] = bytes != null && index < bytes.length ? bytes[index] : 0;
        }
        packet[11] = (byte) (spacing & 255);
        packet[12] = (byte) (height & 255);
        // Byte 13 holds height bits 8..9 in bits 0..1, triggerMode masked to 3 bits in bits 2..4,
        // and angle bits 0..2 in bits 5..7; angle bits 3..7 go to byte 14. Example degrees -10:
        // byte 13 gets 6 << 5 and byte 14 gets 30, which rejoin to 0xF6, i.e. -10.
        packet[13] = (byte) (((angle & 7) << 5) | ((height >> 8) & 3) | ((triggerMode & 7) << 2));
        packet[14] = (byte) ((angle >> 3) & 31);
        packet[15] = (byte) (distance & 255);
        // orbitTime's low 6 bits sit above distance bits 8..9, and its bits 6..13 fill byte 17.
        // Example: 5000 gives 8 << 2 here and 78 in byte 17.
        packet[16] = (byte) ((distance >> 8) & 3 | ((speed & 63) << 2));
        packet[17] = (byte) ((speed >> 6) & 255);
        int checksum = 0;

        // Same XOR as calcChecksum, over bytes 1..17.
        for (int index = 1; index <= packet.length - 2; index++) {
            checksum ^= packet[index];
        }

        packet[18] = (byte) checksum;
        return packet;
    }

    public byte[] buildToggleCommand(boolean enable) {
        // Builds a 12-byte frame of type 11 with an 8-byte payload whose first byte is 1 or 0 and
        // the rest zero.
        byte[] packet = new byte[12];
        packet[0] = HEADER;
        packet[1] = 11;
        packet[2] = 8;
        packet[3] = (byte) (enable ? 1 : 0);
        packet[4] = 0;
        packet[5] = 0;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        packet[9] = 0;
        packet[10] = 0;
        packet[11] = calcChecksum(packet);
        return packet;
    }

    public byte[] buildGpsAroundCommand(double lat, double lng, float radius, float btnNoFlyApp, float speedAlt, int mAround, CommandCallback callback) {
        // Replaces any previous around callback; a reply of type -125 runs it through
        // notifyAroundCallback.
        this.aroundCallback = callback;
        // Each clamp fits a field in cmdGpsAround: radius times 10 in -127..127 as one two's
        // complement byte, btnNoFlyApp times 10 up to 4095 (12 bits), speedAlt times 10 up to 511
        // (9 bits), and mAround 3 bits. Example: speedAlt 2.5 gives 25.
        float radiusVal = (radius < -12.7f) ? -12.7f : (radius > 12.7f ? 12.7f : radius);
        float btnVal = (btnNoFlyApp < 0.0f) ? 0.0f : (btnNoFlyApp > 409.5f ? 409.5f : btnNoFlyApp);
        float speedVal = (speedAlt < 0.0f) ? 0.0f : (speedAlt > 51.1f ? 51.1f : speedAlt);
        int aroundVal = (mAround < 0) ? 0 : (mAround > 7 ? 7 : mAround);
        return cmdGpsAround((long) (lat * 1.0E7d), (long) (lng * 1.0E7d), (int) (radiusVal * 10.0f), (int) (btnVal * 10.0f), (int) (speedVal * 10.0f), aroundVal);
    }

    // Coordinates go out second value first: bytes 3..6 carry lng, bytes 7..10 carry lat
    private byte[] cmdGpsAround(long lat, long lng, int radius, int btnNoFlyApp, int speedAlt, int mAround) {
        byte[] packet = new byte[16];
        packet[0] = HEADER;
        packet[1] = 3;
        packet[2] = 12;
        packet[3] = (byte) (lng & 255);
        packet[4] = (byte) ((lng >> 8) & 255);
        packet[5] = (byte) ((lng >> 16) & 255);
        packet[6] = (byte) ((lng >> 24) & 255);
        packet[7] = (byte) (lat & 255);
        packet[8] = (byte) ((lat >> 8) & 255);
        packet[9] = (byte) ((lat >> 16) & 255);
        packet[10] = (byte) ((lat >> 24) & 255);
        packet[11] = (byte) (radius & 255);
        packet[12] = (byte) (btnNoFlyApp & 255);
        // btnNoFlyApp's top four bits share byte 13 with speedAlt's low four; speedAlt bits 4..8
        // and mAround fill byte 14. With speedAlt 25, byte 13's high nibble is 9 and byte 14's low
        // bits hold 1.
        packet[13] = (byte) (((btnNoFlyApp >> 8) & 15) | ((speedAlt & 15) << 4));
        packet[14] = (byte) (((mAround & 7) << 5) | ((speedAlt >> 4) & 31));
        byte checksum = 0;
        for (int index = 1; index <= packet.length - 2; index++) checksum ^= packet[index];
        packet[15] = checksum;
        // Logs the finished frame before returning it.
        HexLogger.logHex("HyGpsPro cmdGpsAround", true, packet, packet.length);
        return packet;
    }

    private byte[] cmdGpsPoint(long lat, long lng, int heightHold, int atAngleValue, int atNoFlyApp, int btnNoFlyApp) {
        byte[] bytes = new byte[16];
        bytes[0] = HEADER;
        bytes[1] = 4;
        bytes[2] = 12;
        bytes[3] = (byte) (lng & 255);
        bytes[4] = (byte) ((lng >> 8) & 255);
        bytes[5] = (byte) ((lng >> 16) & 255);
        bytes[6] = (byte) ((lng >> 24) & 255);
        bytes[7] = (byte) (lat & 255);
        bytes[8] = (byte) ((lat >> 8) & 255);
        bytes[9] = (byte) ((lat >> 16) & 255);
        bytes[10] = (byte) ((lat >> 24) & 255);
        // heightHold fills bits 0..4. atAngleValue's 12 bits follow in byte 11 bits 5..7, byte 12
        // and byte 13 bit 0. atNoFlyApp takes byte 13 bits 1..7 and btnNoFlyApp all of byte 14.
        bytes[11] = (byte) ((heightHold & 31) | ((atAngleValue & 7) << 5));
        bytes[12] = (byte) ((atAngleValue >> 3) & 255);
        bytes[13] = (byte) ((atAngleValue >> 11 & 1) | ((atNoFlyApp & 127) << 1));
        bytes[14] = (byte) (btnNoFlyApp & 255);
        byte checksum = 0;
        for (int i = 1; i <= bytes.length - 2; i++) {
            checksum ^= bytes[i];
        }
        bytes[15] = checksum;
        return bytes;
    }

    private byte[] cmdLocation(long lat, long lng) {
        // Uses the same coordinate order and byte order as cmdGpsAround and cmdGpsPoint, with an
        // 8-byte payload and type 2.
        byte[] packet = new byte[12];
        packet[0] = HEADER;
        packet[1] = 2;
        packet[2] = 8;
        packet[3] = (byte) (lng & 255);
        packet[4] = (byte) ((lng >> 8) & 255);
        packet[5] = (byte) ((lng >> 16) & 255);
        packet[6] = (byte) ((lng >> 24) & 255);
        packet[7] = (byte) (lat & 255);
        packet[8] = (byte) ((lat >> 8) & 255);
        packet[9] = (byte) ((lat >> 16) & 255);
        packet[10] = (byte) ((lat >> 24) & 255);
        packet[11] = calcChecksum(packet);
        return packet;
    }
}
