/*
 * Returns a new PackageStateCache on every get(), so each instance caches the version code on its
 * own.
 */
package o;

import android.content.Context;

public final class PackageStateCacheFactory implements ValueProvider {

  private final ValueProvider contextHolderProvider;

  public PackageStateCacheFactory(ValueProvider contextHolderProvider) {
    this.contextHolderProvider = contextHolderProvider;
  }

  @Override
  public final Object get() {
    // The provider object itself is cast, not its get() result, so it must also implement
    // ContextHolder.
    Context context = ((ContextHolder) contextHolderProvider).context();
    return new PackageStateCache(context);
  }

}
