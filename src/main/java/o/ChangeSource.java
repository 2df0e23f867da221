package o;

/**
 * Where a change that a {@link DtrListener} receives came from.
 */
public interface ChangeSource {
}
