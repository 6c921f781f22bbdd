/*
 * CancellationHandler base whose subclasses are handed a throwable through handleException.
 */
package unnamed;

public abstract class ExceptionHandlerBase implements CancellationHandler {
    public abstract void handleException(Throwable cause);
}
