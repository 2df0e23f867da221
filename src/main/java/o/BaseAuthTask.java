package o;

/**
 * Empty base of {@link ObjectEquality}; it declares nothing, the helpers live in the subclass.
 */
public abstract class BaseAuthTask {
}
