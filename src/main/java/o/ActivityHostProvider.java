/*
 * Serves the static host id from one shared instance whose flag store wraps an ActivityHostIdFlag
 * through FlagStores.memoize.
 */
package o;

public final class ActivityHostProvider implements FlagStore {
    private static final ActivityHostProvider INSTANCE = new ActivityHostProvider();
    private final FlagStore flagStore = FlagStores.memoize(FlagStores.of(new ActivityHostIdFlag()));

    public ActivityHostProvider() {
    }

    public static long getHostId() {
        return INSTANCE.getIdSource().getId();
    }

    public ActivityHostIdSource getIdSource() {
        // The cast throws ClassCastException unless the stored object implements
        // ActivityHostIdSource.
        return (ActivityHostIdSource) flagStore.get();
    }

    @Override
    public Object get() {
        return getIdSource();
    }
}
