package o;

/**
 * Empty class with no members. ResultTransformer's constructor takes one and ignores it.
 */
public final class EmptyHolder {}
