package o;

/**
 * Type matcher, returns true for {@link MapElementType#NODE} elements.
 */
final class NodeMatcher implements TypeMatcher {
    private static final NodeMatcher INSTANCE = new NodeMatcher();

    static NodeMatcher getInstance() {
        return INSTANCE;
    }

    private NodeMatcher() {}

    @Override
    public boolean matches(MapElementType elementType) {
        // WAY and ANY are both rejected; only an exact NODE matches.
        return elementType == MapElementType.NODE;
    }
}
