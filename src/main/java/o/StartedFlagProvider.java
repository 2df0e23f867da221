/*
 * Answers four lifecycle queries statically through one shared instance whose flag store wraps
 * LifecycleStateFlags. isResumed, isStarted and isDestroyed return the source's answers directly,
 * and every call casts the stored object to LifecycleStateSource first.
 */
package o;

public final class StartedFlagProvider implements FlagStore {
    private static final StartedFlagProvider INSTANCE = new StartedFlagProvider();
    private final FlagStore provider = FlagStores.memoize(FlagStores.of(new LifecycleStateFlags()));

    public StartedFlagProvider() {
    }

    public static boolean isResumed() {
        return INSTANCE.getSource().isResumed();
    }

    // Reads the flag but always reports true.
    public static boolean triggerCreated() {
        INSTANCE.getSource().isCreated();
        return true;
    }

    public static boolean isStarted() {
        return INSTANCE.getSource().isStarted();
    }

    public static boolean isDestroyed() {
        return INSTANCE.getSource().isDestroyed();
    }

    public LifecycleStateSource getSource() {
        // Throws ClassCastException if the stored object does not implement LifecycleStateSource.
        return (LifecycleStateSource) provider.get();
    }

    @Override
    public Object get() {
        return getSource();
    }
}
