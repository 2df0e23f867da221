/*
 * Implements the extraction callback by wiring a graph of value providers in its constructor, then
 * handing the ExtractionService from that graph to an AssetPackExtractionService when inject is
 * called. The constructor builds providers in dependency order, because each one receives the
 * providers it needs as arguments. Two HolderFactory placeholders break cycles: they are passed to
 * many factories while still empty and are bound afterwards. Only contextHolderProvider and the
 * two placeholders are not wrapped by ProviderUtils.provide.
 */
package o;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

public final class AssetPackServiceInjector implements ExtractionCallback
{

    private final AssetPackServiceInjector injector = this;
    private final ValueProvider assetPackManagerFactoryProvider;
    private final ValueProvider assetPackManagerProvider;
    private final ValueProvider cacheFactoryProvider;
    private final ValueProvider contextHolderProvider;
    private final ValueProvider contextProvider;
    private final ValueProvider contextProvider2;
    private final ValueProvider downloadProvider;
    private final ValueProvider entryProvider;
    private final ValueProvider executorProvider;
    private final ValueProvider extractorProvider;
    private final ValueProvider httpProvider;
    private final ValueProvider holderFactory;
    private final ValueProvider holderFactory2;
    private final ValueProvider networkProvider;
    private final ValueProvider notifierProvider;
    private final ValueProvider packSetProvider;
    private final ValueProvider packSourceProvider;
    private final ValueProvider packageStateCacheProvider;
    private final ValueProvider pairedProvider;
    private final ValueProvider processorProvider;
    private final ValueProvider promoterProvider;
    private final ValueProvider providerBundleProvider;
    private final ValueProvider providerWrapperProvider;
    private final ValueProvider registryProvider;
    private final ValueProvider retryProvider;
    private final ValueProvider scoreTableProvider;
    private final ValueProvider serviceBundleProvider;
    private final ValueProvider stateProvider;
    private final ValueProvider storageProvider;

    @Override
    public final void inject(AssetPackExtractionService service)
    {
        // Assigns the service's read field from extractorProvider. The cast requires that provider
        // to yield an ExtractionService, which is the type ExtractorProvider.get constructs.
        service.read = (ExtractionService)extractorProvider.get();
    }

    /**
     * The builder passes null for marker, and the body never reads it. Any reordering must keep
     * each provider below the fields it receives; reading a blank final field before it is
     * assigned is a compile error in Java.
     */
    AssetPackServiceInjector(AppModule appModule, InjectorMarker marker)
    {
        // Kept unwrapped because ExtractorProvider casts this value directly to ContextHolder to
        // call getContext, and a wrapper of another type would fail that cast.
        contextHolderProvider = new ContextHolder(appModule);
        packageStateCacheProvider = ProviderUtils.provide(new PackageStateCacheFactory(contextHolderProvider));
        storageProvider = ProviderUtils.provide(new StorageFactory(contextHolderProvider, packageStateCacheProvider));
        scoreTableProvider = ProviderUtils.provide(ScoreTableFactoryHolder.create());
        executorProvider = ProviderUtils.provide(ExecutorFactory2.create());
        serviceBundleProvider = ProviderUtils.provide(new ServiceBundleFactory(storageProvider, packageStateCacheProvider, executorProvider));
        downloadProvider = ProviderUtils.provide(new DownloadFactory(contextHolderProvider, scoreTableProvider, serviceBundleProvider));
        httpProvider = ProviderUtils.provide(new HttpFactory(contextHolderProvider));
        // First placeholder, later bound to the ReceiverFactory provider. It is a separate
        // instance from holderFactory2, so the two must not be swapped in the argument lists
        // below.
        holderFactory = new HolderFactory();
        registryProvider = ProviderUtils.provide(RegistryFactory.create());
        packSourceProvider = ProviderUtils.provide(new PackSourceProvider(storageProvider, holderFactory, scoreTableProvider, registryProvider));
        // Second placeholder, later bound to the ServiceFactory provider.
        holderFactory2 = new HolderFactory();
        providerBundleProvider = ProviderUtils.provide(new ProviderBundle(storageProvider, holderFactory, holderFactory2, scoreTableProvider, serviceBundleProvider));
        providerWrapperProvider = ProviderUtils.provide(new ProviderWrapper(storageProvider));
        stateProvider = ProviderUtils.provide(new StateFactory(storageProvider));
        assetPackManagerFactoryProvider = ProviderUtils.provide(new AssetPackManagerFactory(storageProvider, holderFactory, packSourceProvider, registryProvider, scoreTableProvider, executorProvider, serviceBundleProvider));
        pairedProvider = ProviderUtils.provide(new PairedProvider(storageProvider, holderFactory));
        promoterProvider = ProviderUtils.provide(new PromoterProvider(storageProvider, holderFactory, packSourceProvider, registryProvider, scoreTableProvider));
        cacheFactoryProvider = ProviderUtils.provide(new CacheFactory(holderFactory));
        packSetProvider = ProviderUtils.provide(new PackSetProvider(packSourceProvider, storageProvider, cacheFactoryProvider, executorProvider));
        entryProvider = ProviderUtils.provide(new EntryProvider(packSourceProvider, holderFactory, providerBundleProvider, providerWrapperProvider, stateProvider, assetPackManagerFactoryProvider, pairedProvider, promoterProvider, packSetProvider));
        notifierProvider = ProviderUtils.provide(NotifierFactory.create());
        networkProvider = ProviderUtils.provide(NetworkFactory.create());
        // The holder providers were handed out before their targets existed; bind them now.
        HolderFactory.setDelegate(holderFactory2, ProviderUtils.provide(new ServiceFactory(contextHolderProvider, packSourceProvider, entryProvider, holderFactory, scoreTableProvider, notifierProvider, registryProvider, networkProvider, serviceBundleProvider)));
        // Built after holderFactory2 is bound and before holderFactory is, because
        // ReceiverFactory, the target of holderFactory, takes retryProvider as input.
        retryProvider = ProviderUtils.provide(new RetryFactory(httpProvider, holderFactory2, scoreTableProvider, contextHolderProvider, packageStateCacheProvider, registryProvider, serviceBundleProvider));
        // Binds the last placeholder. Its target needs downloadProvider and retryProvider, and
        // both are created above.
        HolderFactory.setDelegate(holderFactory, ProviderUtils.provide(new ReceiverFactory(contextHolderProvider, downloadProvider, retryProvider)));
        contextProvider2 = ProviderUtils.provide(new InstalledSplitsProvider(contextHolderProvider));
        assetPackManagerProvider = ProviderUtils.provide(new AssetPackManagerProvider(storageProvider, holderFactory, holderFactory2, contextProvider2, packSourceProvider, scoreTableProvider, notifierProvider, registryProvider, executorProvider, serviceBundleProvider));
        processorProvider = ProviderUtils.provide(new ProcessorFactory(assetPackManagerProvider, contextHolderProvider));
        contextProvider = ProviderUtils.provide(new ContextProvider(contextHolderProvider));
        // Arguments follow ExtractorProvider's parameter order, so storageProvider fills the
        // config slot and contextProvider the Context2 slot. get later casts their values to
        // Config and Context2.
        extractorProvider = ProviderUtils.provide(new ExtractorProvider(contextHolderProvider, storageProvider, assetPackManagerProvider, contextProvider));
    }
}
