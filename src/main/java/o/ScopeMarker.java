package o;

/** Built by {@link ActivityComponentBuilder}. */
public interface ScopeMarker {
}
