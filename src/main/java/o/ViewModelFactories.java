package o;

import androidx.fragment.app.Fragment;

import java.util.Set;

/** Wraps model factories using the {@link Factory} provided through an entry point. */
public final class ViewModelFactories {

  /** Entry point that provides the factory wrapper for fragments. */
  public interface FragmentEntryPoint {
    Factory factory();
  }

  /** Entry point that provides the factory wrapper for component hosts. */
  public interface ActionEntryPoint {
    Factory factory();
  }

  /**
   * Wraps the given factory using the entry point of the fragment.
   */
  public static ModelProviderApi.ModelFactory forFragment(
      Fragment fragment, ModelProviderApi.ModelFactory delegateFactory) {
    // The entry point is looked up on the fragment itself, so it needs an attached component.
    return EntryPointLookup.get(fragment, FragmentEntryPoint.class)
        .factory()
        .wrap(fragment, delegateFactory);
  }

  /**
   * Wraps the given factory using the entry point of the component host.
   */
  public static ModelProviderApi.ModelFactory forAction(
      ComponentHost action, ModelProviderApi.ModelFactory delegateFactory) {
    // Same as forFragment, but resolved through the component host's own entry point.
    return EntryPointLookup.get(action, ActionEntryPoint.class)
        .factory()
        .wrap(action, delegateFactory);
  }

  /**
   * Wraps delegate factories together with the bound model keys.
   */
  public static final class Factory {
    private final ModuleBuilder moduleBuilder;

    private final Set<String> keys;

    @Injected
    Factory(Set<String> keys, ModuleBuilder moduleBuilder) {
      this.keys = keys;
      this.moduleBuilder = moduleBuilder;
    }

    /**
     * The fragment is not used; both overloads produce the same wrapper.
     */
    ModelProviderApi.ModelFactory wrap(Fragment fragment, ModelProviderApi.ModelFactory delegateFactory) {
      return create(delegateFactory);
    }

    ModelProviderApi.ModelFactory wrap(
        ComponentHost action, ModelProviderApi.ModelFactory delegateFactory) {
      return create(delegateFactory);
    }

    private ModelProviderApi.ModelFactory create(ModelProviderApi.ModelFactory delegateFactory) {
      // A null delegate fails here, when wrapping, not later at model creation.
      return new KeyedModelFactory(
          keys, Checks.checkNotNull(delegateFactory), moduleBuilder);
    }
  }
}
