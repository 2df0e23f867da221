package o;

/**
 * Type matcher, returns true for {@link ElementType2#NODE} elements.
 */
final class NodeMatcher implements TypeMatcher {
    private static final NodeMatcher INSTANCE = new NodeMatcher();

    static NodeMatcher getInstance() {
        return INSTANCE;
    }

    private NodeMatcher() {}

    @Override
    public boolean matches(ElementType2 elementType) {
        // WAY and ANY are both rejected; only an exact NODE matches.
        return elementType == ElementType2.NODE;
    }
}
