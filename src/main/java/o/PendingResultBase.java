package o;

/**
 * Empty base type parameterised only by its result type.
 */
public abstract class PendingResultBase<R extends Result> {
}
