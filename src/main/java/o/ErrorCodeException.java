/*
 * Unchecked exception that carries an integer error code along with its message. Constructors
 * given no code store -1.
 */
package o;

final class ErrorCodeException extends RuntimeException {
    final int errorCode;

    ErrorCodeException(String message) {
        super(message);
        this.errorCode = -1;
    }

    ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    ErrorCodeException(String message, Exception e) {
        super(message, e);
        this.errorCode = -1;
    }

    ErrorCodeException(String message, Exception e, int errorCode) {
        super(message, e);
        this.errorCode = errorCode;
    }

}
