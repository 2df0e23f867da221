/*
 * Each read builds a new PackPromoter. The config, index and score table are read at once, while
 * the storage and executor providers are only wrapped lazily.
 */
package o;

public final class PromoterProvider implements ValueProvider {
    private final ValueProvider configProvider;
    private final ValueProvider storageProvider;
    private final ValueProvider indexProvider;
    private final ValueProvider executorProvider;
    private final ValueProvider scoreTableProvider;

    @Override
    public final java.lang.Object read() {
        // The values are obtained in the order config, storage, index, executor, score table. A
        // value of the wrong type makes its cast below throw ClassCastException.
        java.lang.Object config = this.configProvider.read();
        // Wrapping this lazily means the state store is read only when a promotion reaches it.
        LazyProvider storage = ProviderUtils.lazy(this.storageProvider);
        java.lang.Object index = this.indexProvider.read();
        LazyProvider executor = ProviderUtils.lazy(this.executorProvider);
        java.lang.Object scoreTable = this.scoreTableProvider.read();
        return new PackPromoter((Config) config, storage, (Index) index, executor, (ScoreTable) scoreTable);
    }

    public PromoterProvider(ValueProvider configProvider, ValueProvider storageProvider, ValueProvider indexProvider, ValueProvider executorProvider, ValueProvider scoreTableProvider) {
        this.configProvider = configProvider;
        this.storageProvider = storageProvider;
        this.indexProvider = indexProvider;
        this.executorProvider = executorProvider;
        this.scoreTableProvider = scoreTableProvider;
    }
}
