/*
 * Holds five providers and builds a ProviderInstance on demand. get and the instance create()
 * resolve the first four providers on every call, so each call builds a new instance. The name
 * provider is passed through without being resolved.
 */
package o;

public final class LazyProviderBundle implements Supplier {
  private final Provider2<Dependency> first;
  private final Provider2<Dependency> second;
  private final Provider2<Settings2> settings;
  private final Provider2<Clock> clock;
  private final Provider2<String> name;

  @Override
  public Object get() {
    return create();
  }

  public LazyProviderBundle(Provider2<Dependency> first, Provider2<Dependency> second, Provider2<Settings2> settings, Provider2<Clock> clock, Provider2<String> name) {
    this.first = first;
    this.second = second;
    this.settings = settings;
    this.clock = clock;
    this.name = name;
  }

  public static ProviderInstance create(Dependency first, Dependency second, Object settings, Object clock, Provider2<String> name) {
    // The casts throw ClassCastException if settings or clock are not of the expected types.
    return new ProviderInstance(first, second, (Settings2) settings, (Clock) clock, name);
  }

  public static LazyProviderBundle of(Provider2<Dependency> first, Provider2<Dependency> second, Provider2<Settings2> settings, Provider2<Clock> clock, Provider2<String> name) {
    return new LazyProviderBundle(first, second, settings, clock, name);
  }

  public ProviderInstance create() {
    return create(this.first.get(), this.second.get(), this.settings.get(), this.clock.get(), this.name);
  }
}
