/*
 * Declares no members of its own; it only extends ItemMarker.
 */
package o;

public interface FooterItem extends ItemMarker {
}
