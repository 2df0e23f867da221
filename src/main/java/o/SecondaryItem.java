package o;

/**
 * Declares no members of its own; it only extends ItemBase.
 */
public interface SecondaryItem extends ItemBase {
}
