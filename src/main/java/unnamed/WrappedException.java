/*
 * Unchecked exception that carries a message and the underlying exception as its cause.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public WrappedException(String message, Exception cause) {
        super(message, cause);
    }
}
