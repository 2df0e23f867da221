/*
 * Declares no members of its own; it only extends ItemMarker.
 */
package o;

public interface MenuItem2 extends ItemMarker {
}
