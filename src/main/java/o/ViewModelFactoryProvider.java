/*
 * Builds a new ViewModelFactories.Factory on each get, reading the key set and module builder from
 * their providers at that moment.
 */
package o;

import java.util.Set;

public final class ViewModelFactoryProvider implements ProviderSupplier<ViewModelFactories.Factory> {
  private final Provider2<ModuleBuilder> moduleBuilderProvider;
  private final Provider2<Set<String>> keysProvider;

  public ViewModelFactoryProvider(Provider2<Set<String>> keysProvider, Provider2<ModuleBuilder> moduleBuilderProvider) {
    this.keysProvider = keysProvider;
    this.moduleBuilderProvider = moduleBuilderProvider;
  }

  @Override
  public java.lang.Object get() {
    // The untyped get goes through getFactory, so both return a fresh instance on each call.
    return getFactory();
  }

  public ViewModelFactories.Factory getFactory() {
    return create(keysProvider.get(), moduleBuilderProvider.get());
  }

  /**
   * Needs no providers, so it can be called directly with known values.
   */
  public static ViewModelFactories.Factory create(Set<String> keys, ModuleBuilder moduleBuilder) {
    return new ViewModelFactories.Factory(keys, moduleBuilder);
  }
}
