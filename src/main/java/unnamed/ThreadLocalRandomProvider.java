/*
 * d returns the calling thread's ThreadLocalRandom, first passing it to ro.d with the label
 * "current()".
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends g {

    @Override public Random d() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        ro.d(current, "current()");
        return current;
    }
}
