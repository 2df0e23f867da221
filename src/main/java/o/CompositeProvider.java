/*
 * Provider that, on each get call, builds a new DelegatingSplitInstallManager from the current
 * values of three other providers, resolved through ProviderUtils.get in first, second, third
 * order.
 */
package o;

public final class CompositeProvider implements ValueProvider {
    private final ValueProvider first;
    private final ValueProvider second;
    private final ValueProvider third;

    @Override
    public final java.lang.Object get() {
        return new DelegatingSplitInstallManager(ProviderUtils.get(this.first), ProviderUtils.get(this.second), ProviderUtils.get(this.third));
    }

    public CompositeProvider(ValueProvider valueProvider, ValueProvider valueProvider2, ValueProvider valueProvider3) {
        this.first = valueProvider;
        this.second = valueProvider2;
        this.third = valueProvider3;
    }
}
