package o;

/**
 * Tri-state matcher, returns true for {@link TriState#NO} state.
 *
 */
final class NoMatcher implements TriStateMatcher {

    private static final NoMatcher INSTANCE = new NoMatcher();

    static NoMatcher getInstance() {
        return INSTANCE;
    }

    private NoMatcher() {}

    @Override
    public boolean matches(TriState exists) {
        // ANY and YES are rejected; only NO passes.
        return exists == TriState.NO;
    }
}
