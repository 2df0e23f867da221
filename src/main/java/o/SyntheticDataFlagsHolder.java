/*
 * Singleton facade holding one SyntheticDataFlagImpl behind a supplier; the static mitigation
 * query forwards to it, and get() returns that same reader.
 */
package o;

public final class SyntheticDataFlagsHolder implements ValueSupplier {
    private static final SyntheticDataFlagsHolder INSTANCE = new SyntheticDataFlagsHolder();
    private final ValueSupplier provider = Suppliers.memoize(Suppliers.ofInstance(new SyntheticDataFlagImpl()));

    @Override // o.ValueSupplier
    public final Object get() {
        return reader();
    }

    public static boolean isSyntheticDataMitigationEnabled() {
        return INSTANCE.reader().isSyntheticDataMitigationEnabled();
    }

    public final SyntheticDataFlagReader reader() {
        return (SyntheticDataFlagReader) this.provider.get();
    }
}
