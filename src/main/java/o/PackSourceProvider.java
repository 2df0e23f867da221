/*
 * Creates a new Index on every read. The config and score table are read at once, while the two
 * executor sources are passed as LazyProvider wrappers rather than resolved executors.
 */
package o;

public final class PackSourceProvider implements ValueProvider {
    private final ValueProvider configProvider;
    private final ValueProvider executorProvider;
    private final ValueProvider scoreTableProvider;
    private final ValueProvider callbackExecutorProvider;

    @Override
    public final java.lang.Object read() {
        java.lang.Object config = configProvider.read();
        // Wrapped rather than read, so the Index gets a provider it reads itself instead of an
        // executor fixed here.
        LazyProvider executor = ProviderUtils.lazy(executorProvider);
        java.lang.Object scoreTable = scoreTableProvider.read();
        LazyProvider callbackExecutor = ProviderUtils.lazy(callbackExecutorProvider);
        return new Index((Config) config, executor, (ScoreTable) scoreTable, callbackExecutor);
    }

    /**
     * Argument order sets each provider's role: the second provider becomes the Index's executor
     * source and the fourth its callback executor source.
     */
    public PackSourceProvider(ValueProvider configProvider, ValueProvider executorProvider, ValueProvider scoreTableProvider, ValueProvider callbackExecutorProvider) {
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
        this.scoreTableProvider = scoreTableProvider;
        this.callbackExecutorProvider = callbackExecutorProvider;
    }
}
