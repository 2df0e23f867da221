/*
 * Builds, once at class load, a flag store around a ClickIdentifierFlag and exposes its boolean
 * through isEnabled; get returns the same flag object, so the holder can itself serve as a
 * FlagStore.
 */
package o;

/**
 * Retrieves the ClickIdentifierFlag from the FlagProviders.
 */
public final class FlagHolder4 implements FlagStore {

    private static final FlagHolder4 INSTANCE = new FlagHolder4();
    private final FlagStore flagStore;

    public FlagHolder4() {
        FlagStore flagStore = FlagProviders.create(new ClickIdentifierFlag());
        this.flagStore = FlagProviders.wrap(flagStore);
    }

    public static boolean isEnabled() {
        return INSTANCE.flag().value();
    }

    public final BooleanFlag2 flag() {
        return (BooleanFlag2)this.flagStore.get();
    }

    @Override
    public final java.lang.Object get() {
        return flag();
    }
}
