package o;

/** Built by {@link ViewScopeBuilder}: the scope of the objects bound to one view. */
public interface ViewScope {}
