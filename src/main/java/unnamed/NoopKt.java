/*
 * Offers doNothing, a static method with an empty body that returns at once.
 */
package unnamed;

public abstract class NoopKt {
    public static void doNothing() {
    }
}
