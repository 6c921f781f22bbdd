package unnamed;

/**
 * Holder that MainActivity creates for a video frame; nothing reads or fills it yet.
 */
public class FrameHolder {
}
