/*
 * Two state checks that ResumedFlagProvider reads from its stored flag object.
 */
package o;

public interface ResumedStateSource {
    boolean isResumed();
    boolean isPaused();
}
