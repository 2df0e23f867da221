/*
 * Answers lifecycle queries statically through one shared instance whose flag store holds
 * LifecycleFlags. Each read casts the stored object to LifecycleFlagSource, and isResumed and
 * isStarted return that source's answers unchanged.
 */
package o;

public final class ActivityLifecycleProvider implements FlagStore {
    /**
     * Built at class initialization, before any static query can run.
     */
    private static final ActivityLifecycleProvider INSTANCE = new ActivityLifecycleProvider();
    private final FlagStore provider = FlagStores.memoize(FlagStores.of(new LifecycleFlags()));

    public ActivityLifecycleProvider() {
    }

    // Reads the flag but always reports true.
    public static boolean triggerCreated() {
        INSTANCE.getFlagSource().isCreated();
        return true;
    }

    public static boolean isResumed() {
        return INSTANCE.getFlagSource().isResumed();
    }

    public static boolean isStarted() {
        return INSTANCE.getFlagSource().isStarted();
    }

    public LifecycleFlagSource getFlagSource() {
        return (LifecycleFlagSource) provider.get();
    }

    @Override
    public Object get() {
        return getFlagSource();
    }
}
