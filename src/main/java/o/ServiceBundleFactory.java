/*
 * Builds a new ServiceBundle on every get(). It resolves the config, package state cache and file
 * storage providers in that order and casts each result to its type.
 */
package o;

public final class ServiceBundleFactory implements ValueProvider {

  private final ValueProvider configProvider;
  private final ValueProvider packageStateCacheProvider;
  private final ValueProvider fileStorageProvider;

  public ServiceBundleFactory(ValueProvider configProvider,
      ValueProvider packageStateCacheProvider,
      ValueProvider fileStorageProvider) {
    this.configProvider = configProvider;
    this.packageStateCacheProvider = packageStateCacheProvider;
    this.fileStorageProvider = fileStorageProvider;
  }

  @Override
  public final Object get() {
    Config config = (Config) configProvider.get();
    // When this is wired to PackageStateCacheFactory, each bundle gets its own cache and so its
    // own version-code lookup.
    PackageStateCache packageStateCache = (PackageStateCache) packageStateCacheProvider.get();
    FileStorage fileStorage = (FileStorage) fileStorageProvider.get();
    return new ServiceBundle(config, packageStateCache, fileStorage);
  }

}
