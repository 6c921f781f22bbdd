package drone;

/**
 * The hook between the stand-in drone's UDP link (DroneStandIn) and its flight-controller part
 * (drone.FlightController, which implements this with a public no-argument constructor).
 */
public interface FlightPart {
    /**
     * One UDP datagram from the app: its control bytes as sent. Returns the payload of the 0xD0
     * FLYINFO packet to answer with (the link adds the 12-byte header), or null for no answer.
     */
    byte[] onControl(byte[] data);

    /** The flight controller's own telemetry payload, which the drone sends to the app unasked (null: none). */
    default byte[] telemetry() {
        return null;
    }
}
