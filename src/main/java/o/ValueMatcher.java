package o;

/**
 * Matchers of a map element's tag, given as the ids of its key and value.
 */
interface ValueMatcher {

    /**
     * Returns true when this matcher accepts the tag of key {@code keyId} and value {@code valueId}.
     */
    boolean matches(int keyId, int valueId);
}
