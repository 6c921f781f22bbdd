package unnamed;

/**
 * Control state shared by both flight protocols: the four sticks and their trims (0..1, centre
 * 0.5), the key and mode flags of the Hy status packet and the gimbal button of the New joystick
 * frame. The activity fills these fields every control tick; the subclass builds its packet from
 * them.
 */
public abstract class DeviceState {
    public float roll = 0.5f;
    public float pitch = 0.5f;
    public float throttle = 0.5f;
    public float yaw = 0.5f;
    public float rollTrim = 0.5f;
    public float pitchTrim = 0.5f;
    public float throttleTrim = 0.5f;
    public float yawTrim = 0.5f;
    // Hy status packet flags, named by byte and bit. The activity sets its keys in bit order:
    // 8.4 take-off, 8.5 land, 8.6 stop, 8.7 flip, 9.0 return, 9.1 headless, 9.2 gyro and 9.3 compass
    // calibration, 9.4 light, 9.5 hand follow, 9.6 body follow, 9.7 record, 10.0 GPS follow,
    // 10.1 orbit accepted, 10.2 route sent, 10.3 exit GPS, 11.0 lock; speed mode and gimbal go in
    // the two modes of byte 10.
    public int flagByte8Bit4 = 0;
    public boolean flagByte8Bit5, flagByte8Bit6, flagByte8Bit7;
    public boolean flagByte9Bit0, flagByte9Bit1, flagByte9Bit2, flagByte9Bit3;
    public boolean flagByte9Bit4, flagByte9Bit5, flagByte9Bit6, flagByte9Bit7;
    public boolean flagByte10Bit0, flagByte10Bit1, flagByte10Bit2, flagByte10Bit3;
    public boolean flagByte11Bit0, flagByte11Bit1, flagByte11Bit2, flagByte11Bit3, flagByte11Bit4;
    // Two-bit modes in the top of byte 10, and the three auxiliary channels (12, 12 and 11 bits).
    public int modeByte10Low = 0;
    public int modeByte10High = 0;
    public int auxChannel1 = 0;
    public int auxChannel2 = 0;
    public int auxChannel3 = 0;
    /** Gimbal key of the New joystick frame: 0 none, 1 up, 2 down. */
    public int buttonState = 0;

    /** Full-scale channel value. */
    public final float channelMax;
    /** Largest trim code; the centre trim 0.5 gives half of it. */
    public final float trimMax;
    /** Channel units one trim step moves a centred channel. */
    public final int trimStep;

    public DeviceState() {
        this(255.0f, 63.0f, 2);
    }

    public DeviceState(float channelMax, float trimMax, int trimStep) {
        this.channelMax = channelMax;
        this.trimMax = trimMax;
        this.trimStep = trimStep;
    }

    /** Trim 0..1 as a code 0..trimMax. */
    public byte encodeTrim(float trim) {
        float t = trim < 0.0f ? 0.0f : (trim > 1.0f ? 1.0f : trim);
        return (byte) Math.round(t * trimMax);
    }

    /**
     * Stick 0..1 as a channel value 0..channelMax. A centred stick also takes its trim: each trim
     * code away from the centre moves it by trimStep times scale channel units. The throttle is not
     * centred, so its bottom stays 0.
     */
    public byte encodeChannel(float stick, float trim, int scale, boolean centred) {
        float s = stick < 0.0f ? 0.0f : (stick > 1.0f ? 1.0f : stick);
        float value = s * channelMax;
        if (centred) {
            value += (encodeTrim(trim) - Math.round(trimMax / 2.0f)) * trimStep * scale;
        }
        int v = Math.round(value);
        return (byte) (v < 0 ? 0 : (v > channelMax ? (int) channelMax : v));
    }
}
