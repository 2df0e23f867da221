/*
 * Marker subtype of ModifierElement that declares no members of its own.
 */
package o;

public interface BringIntoViewRequesterElement extends ModifierElement {
}
