/*
 * Single query reporting whether an implementer is enabled.
 */
package o;

public interface Toggleable {

    boolean isEnabled();
}
