/*
 * Each read builds a new PackBundle from a freshly read Config and a lazy wrapper around the
 * second provider.
 */
package o;

public final class PairedProvider implements ValueProvider {
    private final ValueProvider configProvider;
    private final ValueProvider lazyProvider;

    @Override
    public final java.lang.Object read() {
        // The config is read eagerly on every call, and the cast below fails if it is not a
        // Config.
        java.lang.Object config = this.configProvider.read();
        LazyProvider lazy = ProviderUtils.lazy(this.lazyProvider);
        return new PackBundle((Config) config, lazy);
    }

    public PairedProvider(ValueProvider configProvider, ValueProvider lazyProvider) {
        this.configProvider = configProvider;
        this.lazyProvider = lazyProvider;
    }
}
