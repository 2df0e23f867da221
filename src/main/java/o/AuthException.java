package o;

/**
 * Passes the message and connection configurer unchanged to AuthErrorBase.
 */
public final class AuthException extends AuthErrorBase {
    public AuthException(String str, ConnectionConfigurer connectionConfigurer) {
        super(str, connectionConfigurer);
    }
}
