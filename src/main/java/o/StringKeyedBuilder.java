package o;

/**
 * Builder for instances of {@link Metadata}.
 *
 *
 * <p>This class is marked as final.</p>
 */
public final class StringKeyedBuilder extends BuilderBase {
  private StringKeyedBuilder() {
    super(Metadata.DEFAULT_INSTANCE);
  }

  /**
   * Sets the name.
   *
   * @param name the name to set
   */
  public final StringKeyedBuilder setName(String name) {
    bumpGeneration();
    Metadata.setName((Metadata) target, name);
    return this;
  }

  /* package */
  StringKeyedBuilder(ModeIndexMap unused) {
    super(Metadata.DEFAULT_INSTANCE);
  }
}
