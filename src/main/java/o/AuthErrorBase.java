package o;

/**
 * Base of the authentication errors: the message and the configurer of the connection whose
 * request failed to authenticate.
 */
public class AuthErrorBase extends Exception {

    private final ConnectionConfigurer connectionConfigurer;

    public AuthErrorBase(String message, ConnectionConfigurer connectionConfigurer) {
        super(message);
        this.connectionConfigurer = connectionConfigurer;
    }

    public ConnectionConfigurer getConnectionConfigurer() {
        return connectionConfigurer;
    }
}
