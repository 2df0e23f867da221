/*
 * Wires the split-install providers from one AppContextHolder and exposes the resulting
 * ListenerRegistry. Each provider is built from providers made before it, so the constructor's
 * assignment order follows the dependencies. Every provider except contextHolder and
 * nullableFileProvider is wrapped with ProviderUtils.singleton.
 */
package o;

public final class SplitInstallComponent implements InstallComponent {
   private final ValueProvider contextHolder;
   private final ValueProvider splitInstallManagerProvider;
   private final ValueProvider appContextProvider;
   private final ValueProvider contextProvider;
   private final ValueProvider sessionStoreProvider;
   private final ValueProvider moduleProvider;
   private final ValueProvider itemProvider;
   private final ValueProvider nullableFileProvider;
   private final ValueProvider assetPackStorageProvider;
   private final ValueProvider compositeProvider;
   private final ValueProvider componentProvider;
   private final SplitInstallComponent self = this;

   @Override
   public final ListenerRegistry listenerRegistry() {
      // Calling componentProvider starts the whole chain, through compositeProvider to the module,
      // asset-pack and item providers.
      return (ListenerRegistry)this.componentProvider.get();
   }

   SplitInstallComponent(AppContextHolder appContextHolder, EmptyHolder2 emptyHolder2) {
      // Every other provider that needs a Context reads it through this one, so it must be
      // assigned first.
      this.contextHolder = new ContextValueProvider(appContextHolder);
      this.splitInstallManagerProvider = ProviderUtils.singleton(new SplitInstallManagerProvider(this.contextHolder));
      this.appContextProvider = ProviderUtils.singleton(new HolderValueProvider(appContextHolder));
      this.contextProvider = ProviderUtils.singleton(new InstalledSplitsProvider(this.contextHolder));
      this.sessionStoreProvider = ProviderUtils.singleton(new SessionStoreProvider(this.contextHolder));
      // The module provider combines the split-install manager, app context, installed splits and
      // session store, so these four must exist before this line.
      this.moduleProvider = ProviderUtils.singleton(new ModuleValueProvider(this.splitInstallManagerProvider, this.appContextProvider, this.contextProvider, this.sessionStoreProvider));
      this.itemProvider = ProviderUtils.singleton(new ItemValueProvider(this.contextHolder));
      // Unlike its neighbours, this provider is not wrapped with ProviderUtils.singleton.
      this.nullableFileProvider = new NullableFileProvider(this.itemProvider);
      this.assetPackStorageProvider = ProviderUtils.singleton(new AssetPackStorageFactory(this.contextHolder, this.itemProvider, this.contextProvider, this.nullableFileProvider));
      this.compositeProvider = ProviderUtils.singleton(new CompositeProvider(this.moduleProvider, this.assetPackStorageProvider, this.itemProvider));
      // This line comes last because it needs the composite provider, which in turn needs nearly
      // every other provider.
      this.componentProvider = ProviderUtils.singleton(new ListenerRegistryProvider(appContextHolder, this.compositeProvider));
   }
}
