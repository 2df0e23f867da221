/*
 * Gives static access to a RolloutFlag kept in a flag store through FlagStores.memoize.
 * isRolloutEnabled returns the source's Boolean answer, which is true by the flag's default.
 */
package o;

public final class RolloutFlagProvider implements FlagStore {
    /**
     * Created with the class, so every static call shares this one store.
     */
    private static final RolloutFlagProvider INSTANCE = new RolloutFlagProvider();
    private final FlagStore provider = FlagStores.memoize(FlagStores.of(new RolloutFlag()));

    public RolloutFlagProvider() {
    }

    public static boolean isRolloutEnabled() {
        return INSTANCE.getRolloutFlagSource().isRolloutEnabled();
    }

    // Reads the flag but always reports true.
    public static boolean triggerSupported() {
        INSTANCE.getRolloutFlagSource().isSupported();
        return true;
    }

    public RolloutFlagSource getRolloutFlagSource() {
        return (RolloutFlagSource) provider.get();
    }

    @Override
    public Object get() {
        return getRolloutFlagSource();
    }
}
