/*
 * Final auth error type that hands its message and connection configurer straight to
 * AuthErrorBase.
 */
package o;

public final class AuthException extends AuthErrorBase {
    public AuthException(String message, ConnectionConfigurer connectionConfigurer) {
        super(message, connectionConfigurer);
    }
}
