/*
 * Each read reads the Config provider and wraps the result in a new PackHolder.
 */
package o;

public final class ProviderWrapper implements ValueProvider {
    private final ValueProvider configProvider;

    @Override
    public final java.lang.Object read() {
        java.lang.Object config = this.configProvider.read();
        // The result is never cached, so repeated reads give distinct holders.
        return new PackHolder((Config) config);
    }

    public ProviderWrapper(ValueProvider configProvider) {
        this.configProvider = configProvider;
    }
}
