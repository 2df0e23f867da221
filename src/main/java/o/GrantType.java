/*
 * Grant types whose toString gives the string used in request bodies, e.g. REFRESH_TOKEN gives
 * refresh_token.
 */
package o;

public enum GrantType {
    REFRESH_TOKEN("refresh_token"),
    AUTHORIZATION_CODE("authorization_code");

    private final String value;

    private GrantType(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
