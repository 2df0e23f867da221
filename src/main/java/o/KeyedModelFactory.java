/*
 * Routes model creation by class name: names in the key set are built by an inner state-aware
 * factory, which builds a render handle from the state handle, gets the provider map through an
 * entry point and takes the provider for the class, while any other class goes to the delegate.
 * Each model built this way gets a cleanup that releases the bundle made for it.
 */
package o;

import java.util.Map;
import java.util.Set;

/**
 * Creates models whose class names are in the key set from the bound providers; other classes go
 * to the delegate factory.
 */
public final class KeyedModelFactory implements ModelProviderApi.ModelFactory {
  private final Set<String> keys;
  private final ModelProviderApi.ModelFactory delegate;
  private final StateModelFactory viewModelFactory;

  public KeyedModelFactory(
      Set<String> keys,
      ModelProviderApi.ModelFactory delegate,
      ModuleBuilder moduleBuilder) {
    this.keys = keys;
    this.delegate = delegate;
    this.viewModelFactory =
        new StateModelFactory() {
          @Override
          protected <T extends ManagedModel> T create(
              String key, java.lang.Class<T> modelClass, StateHandle handle) {

            // A fresh bundle for each model, released by the cleanup added below, so it lives as
            // long as the model.
            ExtrasBundle extrasBundle = new ExtrasBundle();
            RenderHandle renderHandle =
                moduleBuilder.module(handle).eventTarget(extrasBundle).renderHandle();

            ViewModelMap viewModelMap =
                EntryPointLookup.get(renderHandle, ViewModelMap.class);
            Map<String, Provider2<ManagedModel>> map = viewModelMap.providers();

            Provider2<ManagedModel> viewModelProvider = map.get(modelClass.getName());
            // A key in the set with no matching provider fails here, and the delegate is not
            // tried.
            if (viewModelProvider == null) {
              throw new java.lang.IllegalStateException(
                  "Expected the @HiltViewModel-annotated class '"
                      + modelClass.getName()
                      + "' to be available in the multi-binding of @HiltViewModelMap but none was"
                      + " found.");
            }

            ManagedModel viewModel = viewModelProvider.get();
            viewModel.addCleanup(extrasBundle::release);
            return (T) viewModel;
          }
        };
  }

  @Override
  public <T extends ManagedModel> T create(java.lang.Class<T> modelClass, CreationOptions creationExtras) {
    // Both overloads use the same key test, and the overload with creation options passes them on
    // unchanged.
    return keys.contains(modelClass.getName())
        ? viewModelFactory.create(modelClass, creationExtras)
        : delegate.create(modelClass, creationExtras);
  }

  @Override
  public <T extends ManagedModel> T create(java.lang.Class<T> modelClass) {
    return keys.contains(modelClass.getName())
        ? viewModelFactory.create(modelClass)
        : delegate.create(modelClass);
  }

  /** Entry point for the map of model providers. */
  public interface ViewModelMap {
    Map<String, Provider2<ManagedModel>> providers();
  }
}
