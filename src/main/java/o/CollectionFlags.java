/*
 * Singleton facade holding one CollectionFlagImpl, built when the singleton is, behind a supplier;
 * the static query forwards to it and get() returns that same object.
 */
package o;

public final class CollectionFlags implements ValueSupplier {
    private static final CollectionFlags INSTANCE = new CollectionFlags();
    private final ValueSupplier provider = Suppliers.memoize(Suppliers.ofInstance(new CollectionFlagImpl()));

    @Override // o.ValueSupplier
    public final Object get() {
        return flags();
    }

    public static boolean isUpdateWithAnalyticsFix() {
        return INSTANCE.flags().isUpdateWithAnalyticsFix();
    }

    public final CollectionFlagApi flags() {
        return (CollectionFlagApi) this.provider.get();
    }
}
