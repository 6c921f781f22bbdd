/*
 * Reuses j60 objects: acquire takes a pooled one or calls the subclass's create when empty, and
 * release drops objects once 20 are held.
 */
package unnamed;

import java.util.Queue;

public abstract class ObjectPool {
    public final Queue pool = qk0.c(20);
    public abstract j60 create();
    public j60 acquire() {
        j60 result = (j60) pool.poll();
        if (result == null)
            result = create();
        return result;
    }

    public void release(j60 obj) {
        if (pool.size() < 20)
            pool.offer(obj);
    }
}
