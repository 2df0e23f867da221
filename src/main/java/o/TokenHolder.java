package o;

/**
 * Each factory sets exactly one token; the other getter returns null.
 */
public final class TokenHolder {
    private String idToken;
    private String refreshToken;

    /**
     * Private, so instances come only from the two factories.
     */
    private TokenHolder() {
    }

    public static TokenHolder fromRefreshToken(String str) {
        TokenHolder tokenHolder = new TokenHolder();
        tokenHolder.refreshToken = str;
        return tokenHolder;
    }

    public static TokenHolder fromIdToken(String str) {
        TokenHolder tokenHolder = new TokenHolder();
        tokenHolder.idToken = str;
        return tokenHolder;
    }

    public final String getIdToken() {
        return this.idToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }
}
