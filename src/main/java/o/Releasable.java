package o;

/**
 * Marker interface.
 */
public interface Releasable {

}
