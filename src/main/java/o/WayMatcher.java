package o;

/**
 * Type matcher, returns true for {@link MapElementType#WAY} elements.
 */
final class WayMatcher implements TypeMatcher {
    private static final WayMatcher INSTANCE = new WayMatcher();

    static WayMatcher getInstance() {
        return INSTANCE;
    }

    private WayMatcher() {}

    @Override
    public boolean matches(MapElementType elementType) {
        // NODE and ANY are both rejected; only an exact WAY matches.
        return elementType == MapElementType.WAY;
    }
}
