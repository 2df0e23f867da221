package o;

/**
 * Empty class with no members. ResultCallback's constructor accepts one and ignores it.
 */
public final class UnusedHolder {}
