/*
 * Three lifecycle checks that ActivityLifecycleProvider reads from its stored flag object.
 */
package o;

public interface LifecycleFlagSource {
    boolean isCreated();

    boolean isResumed();

    boolean isStarted();
}
