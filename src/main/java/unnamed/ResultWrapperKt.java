/*
 * Moves values between Result and a state form in which failure is a Failure holding the
 * exception. unwrapResult rebuilds a Result from that state. wrapResult and wrapFailure turn a
 * Result into the plain value, into a ResultWithContext when a handler is supplied, or into a
 * Failure.
 */
package unnamed;

public abstract class ResultWrapperKt {
    public static final Object unwrapResult(Object state, Continuation continuation) {
        if (!(state instanceof Failure)) {
            return Result.create(state);
        }
        return Result.create(ResultUtilKt.createFailure(((Failure) state).cause));
    }

    public static final Object wrapFailure(Object result, CancellableFrame caller) {
        Throwable exception = Result.exceptionOrNull(result);
        if (exception == null) {
            return result;
        }
        return new Failure(exception, false, 2, null);
    }

    /**
     * Bit 0 of mask marks the handler as omitted, so it becomes null and a success comes back as
     * the plain value.
     */
    public static Object wrapResult$default(Object result, CancellationHandler handler, int mask, Object marker) {
        if ((mask & 1) != 0) {
            handler = null;
        }
        return wrapResult(result, handler);
    }

    public static final Object wrapResult(Object result, CancellationHandler handler) {
        Throwable exception = Result.exceptionOrNull(result);
        if (exception == null) {
            return handler != null ? new ResultWithContext(result, handler) : result;
        } else {
            return new Failure(exception, false, 2, null);
        }
    }
}
