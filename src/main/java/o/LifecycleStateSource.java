/*
 * Four lifecycle checks that StartedFlagProvider reads from its stored flag object.
 */
package o;

public interface LifecycleStateSource {
    boolean isCreated();

    boolean isDestroyed();

    boolean isResumed() ;

    boolean isStarted();
}
