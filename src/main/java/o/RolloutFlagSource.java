/*
 * Two checks that RolloutFlag implements and RolloutFlagProvider reads.
 */
package o;

public interface RolloutFlagSource {
    boolean isSupported();

    boolean isRolloutEnabled();
}
