/*
 * Resumes a continuation as a scheduled task. run unwraps the ContinuationWrapper, installs its
 * thread-context element and takes the stored state from the subclass. It resumes with the Job's
 * cancellation exception when the mode is cancellable, the state is no failure and the Job is
 * inactive; otherwise it resumes with the stored failure's cause or with the success value. The
 * thread context is restored in a finally block, and taskContext.afterTask runs once on either
 * path. Any throwable from resuming or from afterTask goes to the context's exception handler
 * inside an InternalCoroutineError. Subclasses supply takeState, getContinuation and cancelResult.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ResumableTask extends SchedulerTask {
    public int resumeMode;

    public ResumableTask(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    /**
     * A Failure state yields its cause; any other state counts as success and yields null.
     */
    public Throwable exceptionOf(Object state) {
        Failure failure;
        if (state instanceof Failure) {
            failure = (Failure) state;
        } else {
            failure = null;
        }
        if (failure != null) {
            return failure.cause;
        }
        return null;
    }

    public Object successValueOf(Object state) {
        return state;
    }

    /**
     * Returns quietly when both are null. With both present, the finally exception is added as
     * suppressed to the first; with only the second present, that one is reported.
     */
    public final void handleFatalException(Throwable exception, Throwable finallyException) {
        if (exception == null && finallyException == null) {
            return;
        }
        if (exception != null && finallyException != null) {
            ExceptionUtils.addSuppressed(exception, finallyException);
        }
        if (exception == null) {
            exception = finallyException;
        }
        String message = "Fatal exception in coroutines machinery for " + this
                + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers";
        InternalCoroutineError error = new InternalCoroutineError(message, exception);
        CoroutineExceptionHandling.handleCoroutineException(getContinuation().getContext(), error);
    }

    @Override
    public final void run() {
        // Captured before the try so both the normal path and the failure path call afterTask on
        // the same context.
        TaskContext context0 = taskContext;
        try {
            ContinuationWrapper wrapper = (ContinuationWrapper) getContinuation();
            Continuation continuation = wrapper.continuation;
            Object contextElement = wrapper.contextElement;
            CoroutineContext context = continuation.getContext();
            Object oldState = ThreadContextHelper.updateThreadContext(context, contextElement);
            UndispatchedMarker marker;
            if (oldState != ThreadContextHelper.noThreadElements) {
                marker = CoroutineContextHelper.updateUndispatchedCompletion(continuation, context, oldState);
            } else {
                marker = null;
            }
            try {
                CoroutineContext resumeContext = continuation.getContext();
                Object state = takeState();
                Throwable exception = exceptionOf(state);
                Job job;
                // The Job is looked up only for a successful state in a cancellable mode, so a
                // stored failure is delivered as is even if the Job was cancelled.
                if (exception == null && ResumeModes.isCancellable(resumeMode)) {
                    job = (Job) resumeContext.get(Job.KEY);
                } else {
                    job = null;
                }
                if (job != null && !job.isActive()) {
                    CancellationException cause = job.getCancellationException();
                    cancelResult(state, cause);
                    continuation.resumeWith(Result.create(ResultUtilKt.createFailure(cause)));
                } else if (exception != null) {
                    continuation.resumeWith(Result.create(ResultUtilKt.createFailure(exception)));
                } else {
                    continuation.resumeWith(Result.create(successValueOf(state)));
                }
            } finally {
                if (marker == null || marker.clearThreadContext()) {
                    ThreadContextHelper.restoreThreadContext(context, oldState);
                }
            }
        } catch (Throwable e) {
            Object result;
            try {
                context0.afterTask();
                result = Result.create(Unit.INSTANCE);
            } catch (Throwable afterException) {
                result = Result.create(ResultUtilKt.createFailure(afterException));
            }
            handleFatalException(e, Result.exceptionOrNull(result));
            return;
        }
        Object result;
        try {
            context0.afterTask();
            result = Result.create(Unit.INSTANCE);
        } catch (Throwable e) {
            result = Result.create(ResultUtilKt.createFailure(e));
        }
        // On the normal path only a failure from afterTask is reported; without one,
        // handleFatalException returns at once.
        handleFatalException(null, Result.exceptionOrNull(result));
    }

    public abstract void cancelResult(Object state, Throwable cause);

    public abstract Continuation getContinuation();

    public abstract Object takeState();
}
