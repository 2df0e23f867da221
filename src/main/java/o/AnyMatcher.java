/*
 * Stateless singleton matcher that accepts every element type, every key and value id pair and
 * every tri-state value, so one shared instance can fill any of the three matcher roles.
 */
package o;

/**
 * Implements multiple matcher interfaces, returns always true.
 */
final class AnyMatcher implements TypeMatcher, ValueMatcher, TriStateMatcher {
    /**
     * Only instance, handed out by getInstance().
     */
    private static final AnyMatcher INSTANCE = new AnyMatcher();

    static AnyMatcher getInstance() {
        return INSTANCE;
    }

    private AnyMatcher() {}

    @Override
    public boolean matches(MapElementType elementType) {
        return true;
    }

    @Override
    public boolean matches(int keyId, int valueId) {
        return true;
    }

    @Override
    public boolean matches(TriState exists) {
        return true;
    }

    @Override
    public String toString() {
        return "AnyMatcher";
    }
}
