package o;

/**
 * Matchers accept or reject some value.
 */
interface TypeMatcher {

    /**
     * Returns true when the element type is accepted.
     */
    boolean matches(MapElementType elementType);
}
