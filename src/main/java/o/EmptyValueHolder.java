package o;

/**
 * Empty MessageOrBuilder implementation with only a package-private no-argument constructor.
 */
final class EmptyValueHolder implements MessageOrBuilder {
    EmptyValueHolder() {
    }
}
