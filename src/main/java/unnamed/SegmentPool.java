package unnamed;

/** A pool of unused segments. */
public abstract class SegmentPool {
  /** Singly-linked list of segments. */
  public static Segment next;

  /** Total bytes in this pool. */
  public static long byteCount;

  public static void recycle(Segment segment) {
    // Only detached segments may be pooled. A still-linked segment throws.
    if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
    if (segment.shared) return; // This segment cannot be recycled.

    synchronized (SegmentPool.class) {
      // Caps the pool at eight 8192-byte segments. Extra segments are simply dropped.
      if (byteCount + 8192L > 65536L) return; // Pool is full.
      byteCount += 8192L;
      segment.next = next;
      // Reset here so a segment that is taken later starts empty.
      segment.limit = 0;
      segment.pos = 0;
      next = segment;
    }
  }

  /** Takes a segment from the pool, or returns a new one if the pool is empty. */
  public static Segment take() {
    synchronized (SegmentPool.class) {
      if (next != null) {
        Segment result = next;
        next = result.next;
        result.next = null;
        byteCount -= 8192L;
        return result;
      }
    }
    // Allocated outside the lock.
    return new Segment(); // Pool is empty.
  }
}
