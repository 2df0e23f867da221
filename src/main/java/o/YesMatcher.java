package o;

/**
 * Tri-state matcher, returns true for {@link TriState#YES} state.
 *
 */
final class YesMatcher implements TriStateMatcher {

    private static final YesMatcher INSTANCE = new YesMatcher();

    static YesMatcher getInstance() {
        return INSTANCE;
    }

    private YesMatcher() {}

    @Override
    public boolean matches(TriState exists) {
        // ANY and NO are rejected; only YES passes.
        return exists == TriState.YES;
    }
}
