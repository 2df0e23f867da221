package o;

/**
 * Empty MessageOrBuilder implementation with only a package-private no-argument constructor.
 */
final class EmptyFlagHolder implements MessageOrBuilder {
    EmptyFlagHolder() {
    }
}
