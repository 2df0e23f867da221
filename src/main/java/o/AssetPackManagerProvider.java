/*
 * Assembles a new AssetPackManager2 from ten value providers on every read; nothing is cached.
 * Eight providers are read immediately and their values cast to the manager's parameter types. The
 * pack-listener and executor sources are passed as LazyProvider wrappers, which the manager reads
 * itself when it syncs.
 */
package o;

public final class AssetPackManagerProvider implements ValueProvider {
    private final ValueProvider configProvider;
    private final ValueProvider executorProvider;
    private final ValueProvider syncStateProvider;
    private final ValueProvider appContextHolderProvider;
    private final ValueProvider indexProvider;
    private final ValueProvider scoreTableProvider;
    private final ValueProvider packRegistryProvider;
    private final ValueProvider executorProvider2;
    private final ValueProvider fileStorageProvider;
    private final ValueProvider serviceBundleProvider;

    @Override
    public final java.lang.Object get() {
        // get only delegates to read, so both return a freshly built manager.
        return read();
    }

    public final java.lang.Object read() {
        java.lang.Object config = this.configProvider.get();
        // The field named executorProvider fills the manager's pack-listener slot, matching the
        // constructor's second argument; the manager's executor comes from executorProvider2.
        LazyProvider packListener = ProviderUtils.lazy(this.executorProvider);
        java.lang.Object syncState = this.syncStateProvider.get();
        InstalledSplits appContextHolder = (InstalledSplits)this.appContextHolderProvider.get();
        java.lang.Object index = this.indexProvider.get();
        java.lang.Object scoreTable = this.scoreTableProvider.get();
        java.lang.Object packRegistry = this.packRegistryProvider.get();
        LazyProvider executor = ProviderUtils.lazy(this.executorProvider2);
        FileStorage fileStorage = (FileStorage)this.fileStorageProvider.get();
        java.lang.Object serviceBundle = this.serviceBundleProvider.get();
        // A provider that yields the wrong type causes a ClassCastException here, at read time,
        // not when this factory is constructed.
        return new AssetPackManager2((Config)config, packListener, (SyncState)syncState, appContextHolder, (Index)index, (ScoreTable)scoreTable, (PackRegistry)packRegistry, executor, fileStorage, (ServiceBundle)serviceBundle);
    }

    /**
     * Argument order sets each provider's role: the second becomes the pack-listener source and
     * the eighth the executor source, so swapping them would give the manager the wrong objects.
     */
    public AssetPackManagerProvider(ValueProvider configProvider, ValueProvider executorProvider, ValueProvider syncStateProvider, ValueProvider appContextHolderProvider, ValueProvider indexProvider, ValueProvider scoreTableProvider, ValueProvider packRegistryProvider, ValueProvider executorProvider2, ValueProvider fileStorageProvider, ValueProvider serviceBundleProvider) {
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
        this.syncStateProvider = syncStateProvider;
        this.appContextHolderProvider = appContextHolderProvider;
        this.indexProvider = indexProvider;
        this.scoreTableProvider = scoreTableProvider;
        this.packRegistryProvider = packRegistryProvider;
        this.executorProvider2 = executorProvider2;
        this.fileStorageProvider = fileStorageProvider;
        this.serviceBundleProvider = serviceBundleProvider;
    }
}
