/*
 * An abstract class with no members, so subclasses inherit no state or behaviour from it.
 */
package o;

public abstract class AbstractMarker {
}
