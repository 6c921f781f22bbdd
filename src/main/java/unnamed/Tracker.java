package unnamed;

/**
 * Target tracking result types.
 */
public abstract class Tracker {

    /** Box of the tracked target, each side as a fraction (0..1) of the video frame. */
    public static class Box {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }
}
