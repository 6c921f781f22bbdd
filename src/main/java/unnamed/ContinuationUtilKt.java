/*
 * Continuation check hooks that do nothing; checkCompletion returns the continuation it is given.
 */
package unnamed;

public abstract class ContinuationUtilKt {
    public static final void checkFrameResume(Continuation frame) {
    }

    public static final Continuation checkCompletion(Continuation completion) {
        return completion;
    }

    public static final void checkFrame(Continuation frame) {
    }
}
