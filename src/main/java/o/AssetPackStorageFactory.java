/*
 * Builds a new AssetPackStorage on every get call from four providers: a Context supplier, a File,
 * an InstalledSplits, and a fourth provider passed through ProviderUtils.lazy. The first provider
 * must be a ContextSupplier and the others must yield the cast types, or get throws
 * ClassCastException.
 */
package o;

import java.io.File;

public final class AssetPackStorageFactory implements ValueProvider {
   private final ValueProvider contextProvider;
   private final ValueProvider fileProvider;
   private final ValueProvider appContextProvider;
   private final ValueProvider providerSource;

   public AssetPackStorageFactory(ValueProvider contextProvider, ValueProvider fileProvider, ValueProvider appContextProvider, ValueProvider providerSource) {
      this.contextProvider = contextProvider;
      this.fileProvider = fileProvider;
      this.appContextProvider = appContextProvider;
      this.providerSource = providerSource;
   }

   @Override
   public final java.lang.Object get() {
      return new AssetPackStorage(((ContextSupplier)this.contextProvider).context(), (File)this.fileProvider.get(), (InstalledSplits)this.appContextProvider.get(), ProviderUtils.lazy(this.providerSource));
   }
}
