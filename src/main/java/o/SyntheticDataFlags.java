/*
 * Singleton facade holding one DefaultSyntheticDataFlags behind a supplier. Its static methods
 * forward five boolean flag queries, and get() returns that same object.
 */
package o;

public final class SyntheticDataFlags implements ValueSupplier {
    private static final SyntheticDataFlags INSTANCE = new SyntheticDataFlags();
    private final ValueSupplier provider = Suppliers.memoize(Suppliers.ofInstance(new DefaultSyntheticDataFlags()));

    @Override // o.ValueSupplier
    public final Object get() {
        return getFlags();
    }

    public static boolean firstFlag() {
        return INSTANCE.getFlags().getFirstFlag();
    }

    public static boolean secondFlag() {
        return INSTANCE.getFlags().getSecondFlag();
    }

    public static boolean fifthFlag() {
        return INSTANCE.getFlags().getFifthFlag();
    }

    public static boolean fourthFlag() {
        return INSTANCE.getFlags().getFourthFlag();
    }

    /**
     * The third flag is read but its value is dropped, so this method returns true whatever the
     * flag holds.
     */
    public static boolean touchThirdFlag() {
        INSTANCE.getFlags().getThirdFlag();
        return true;
    }

    public final SyntheticDataFlagsApi getFlags() {
        return (SyntheticDataFlagsApi) this.provider.get();
    }
}
