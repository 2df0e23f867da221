/*
 * Singleton facade holding one DeeplinkFlagImpl, built when the singleton is, behind a supplier;
 * the static query forwards to it and get() returns that same object.
 */
package o;

public final class DeeplinkFlags implements ValueSupplier {
    private static final DeeplinkFlags INSTANCE = new DeeplinkFlags();
    private final ValueSupplier provider = Suppliers.memoize(Suppliers.ofInstance(new DeeplinkFlagImpl()));

    @Override // o.ValueSupplier
    public final Object get() {
        return flags();
    }

    public static boolean retrieveDeeplinkFromBow() {
        return INSTANCE.flags().retrieveDeeplinkFromBow();
    }

    public final DeeplinkFlagApi flags() {
        return (DeeplinkFlagApi) this.provider.get();
    }
}
