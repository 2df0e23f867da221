package o;

/** Passed to {@link ModuleBuilder}. */
public interface EventTarget {}
