package o;

/**
 * Immutable holder of one provider's tokens. Every field is set once in the constructor and may be
 * null, because nothing here checks it.
 */
public final class ProviderTokens
{
    public ProviderTokens(String idToken, String accessToken, String refreshToken, String tokenSecret, String providerId) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenSecret = tokenSecret;
        this.providerId = providerId;
    }

    /**
     * Returns the provider id for the token.
     *
     * @return A string that represents the provider token id.
     */
    public final String getProviderId() {
        return providerId;
    }

    /**
     * @return A string that represents the provider token secret.
     */
    public final String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * @return A string that represents the provider access token.
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * @return A string that represents the provider id token.
     */
    public final String getIdToken() {
        return idToken;
    }

    /**
     * Returns the refresh token exactly as it was passed in, possibly null.
     */
    public final String getRefreshToken() {
        return refreshToken;
    }

    private final String idToken;
    private final String accessToken;
    private final String refreshToken;
    private final String tokenSecret;
    private final String providerId;
}
