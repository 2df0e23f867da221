/*
 * Holds either an id token or a refresh token. Each factory sets one of them and leaves the other
 * null.
 */
package o;

public final class TokenHolder {
    private String idToken;
    private String refreshToken;

    /**
     * Private, so instances come only from the two factories.
     */
    private TokenHolder() {
    }

    public static TokenHolder fromRefreshToken(String refreshToken) {
        TokenHolder tokenHolder = new TokenHolder();
        tokenHolder.refreshToken = refreshToken;
        return tokenHolder;
    }

    public static TokenHolder fromIdToken(String idToken) {
        TokenHolder tokenHolder = new TokenHolder();
        tokenHolder.idToken = idToken;
        return tokenHolder;
    }

    public final String getIdToken() {
        return this.idToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }
}
