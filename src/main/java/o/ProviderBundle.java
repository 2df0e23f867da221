/*
 * Builds a new Session on every read from five providers. The config, score table and service
 * bundle are read at once and cast. The other two providers are wrapped with ProviderUtils.lazy
 * and passed unread, so they are resolved only if the Session asks for them. The argument order
 * matches the Session constructor.
 */
package o;

public final class ProviderBundle implements ValueProvider {
    private final ValueProvider configProvider;
    private final ValueProvider lazyTargetProvider;
    private final ValueProvider lazyOtherProvider;
    private final ValueProvider scoreTableProvider;
    private final ValueProvider serviceBundleProvider;

    public ProviderBundle(ValueProvider configProvider, ValueProvider lazyTargetProvider, ValueProvider lazyOtherProvider, ValueProvider scoreTableProvider, ValueProvider serviceBundleProvider) {
        this.configProvider = configProvider;
        this.lazyTargetProvider = lazyTargetProvider;
        this.lazyOtherProvider = lazyOtherProvider;
        this.scoreTableProvider = scoreTableProvider;
        this.serviceBundleProvider = serviceBundleProvider;
    }

    @Override
    public final Object read() {
        Object config = this.configProvider.read();
        LazyProvider lazyTarget = ProviderUtils.lazy(this.lazyTargetProvider);
        LazyProvider lazyOther = ProviderUtils.lazy(this.lazyOtherProvider);
        Object scoreTable = this.scoreTableProvider.read();
        Object serviceBundle = this.serviceBundleProvider.read();
        return new Session((Config) config, lazyTarget, lazyOther, (ScoreTable) scoreTable, (ServiceBundle) serviceBundle);
    }
}
