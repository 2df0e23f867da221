/*
 * Minimal contract for something that reports whether it is enabled.
 */
package o;

public interface FlagReader {
    boolean isEnabled();
}
