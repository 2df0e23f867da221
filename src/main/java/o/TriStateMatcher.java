package o;

/**
 * Matchers accept or reject some value.
 */
interface TriStateMatcher {

    /**
     * Returns true when this matcher accepts the given state.
     */
    boolean matches(TriState exists);
}
