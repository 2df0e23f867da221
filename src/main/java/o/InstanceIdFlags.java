/*
 * Singleton facade holding one InstanceIdFlagImpl behind a supplier; its static methods forward
 * the two flag queries and get() returns that same object.
 */
package o;

public final class InstanceIdFlags implements ValueSupplier {
    private static final InstanceIdFlags INSTANCE = new InstanceIdFlags();
    private final ValueSupplier provider = Suppliers.memoize(Suppliers.ofInstance(new InstanceIdFlagImpl()));

    @Override // o.ValueSupplier
    public final Object get() {
        return flags();
    }

    /**
     * The implementation is still called, but its answer is dropped and true is returned
     * regardless.
     */
    public static boolean allowInstanceId() {
        INSTANCE.flags().allowInstanceId();
        return true;
    }

    public static boolean isFirebaseInstanceIdDisabled() {
        return INSTANCE.flags().isFirebaseInstanceIdDisabled();
    }

    public final InstanceIdFlagsApi flags() {
        return (InstanceIdFlagsApi) this.provider.get();
    }
}
