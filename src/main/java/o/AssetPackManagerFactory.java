/*
 * Builds a new aFA on every get() from seven injected providers. Config, Index, ScoreTable,
 * FileStorage and ServiceBundle are resolved right away and cast to their types, so a provider
 * that yields another type fails here with a ClassCastException. The other two sources go to
 * ProviderUtils.lazy and are passed on unresolved.
 */
package o;

public final class AssetPackManagerFactory implements ValueProvider {

  private final ValueProvider configProvider;

  private final ValueProvider firstLazySource;

  private final ValueProvider indexProvider;

  private final ValueProvider secondLazySource;

  private final ValueProvider scoreTableProvider;

  private final ValueProvider fileStorageProvider;

  private final ValueProvider serviceBundleProvider;

  public AssetPackManagerFactory(ValueProvider configProvider, ValueProvider
      firstLazySource, ValueProvider indexProvider, ValueProvider
      secondLazySource, ValueProvider scoreTableProvider, ValueProvider fileStorageProvider, ValueProvider
      serviceBundleProvider) {
    this.configProvider = configProvider;
    this.firstLazySource = firstLazySource;
    this.indexProvider = indexProvider;
    this.secondLazySource = secondLazySource;
    this.scoreTableProvider = scoreTableProvider;
    this.fileStorageProvider = fileStorageProvider;
    this.serviceBundleProvider = serviceBundleProvider;
  }

  @Override
  public final Object get() {
    Config config = (Config) configProvider.get();
    // Two of the dependencies are handed over lazily instead of being resolved here.
    LazyProvider firstLazy = ProviderUtils.lazy(firstLazySource);
    Index index = (Index) indexProvider.get();
    LazyProvider secondLazy = ProviderUtils.lazy(secondLazySource);
    ScoreTable scoreTable = (ScoreTable) scoreTableProvider.get();
    FileStorage fileStorage = (FileStorage) fileStorageProvider.get();
    ServiceBundle serviceBundle = (ServiceBundle) serviceBundleProvider.get();
    // The arguments follow the constructor's parameter order, with the two lazy wrappers in second
    // and fourth place, so any change to fields or parameters must keep them aligned.
    return new aFA(config, firstLazy, index, secondLazy, scoreTable, fileStorage, serviceBundle);
  }
}
