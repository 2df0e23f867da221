package o;

/**
 * Builder for instances of {@link ElementStore}.
 *
 *
 * <p>This class is marked as final.</p>
 */
public final class IntKeyedBuilder extends BuilderBase {
  private IntKeyedBuilder() {
    super(ElementStore.create());
  }

  /**
   * Gets the current count of entries in the {@link ElementStore}.
   */
  public final int getEntryCount() {
    return ((ElementStore) target).getEntryCount();
  }

  /**
   * Gets the current count of holders in the {@link ElementStore}.
   */
  public final int getHolderCount() {
    return ((ElementStore) target).getHolderCount();
  }

  /**
   * Sets an {@link ItemEntry} in the {@link ElementStore}.
   *
   * @param key the key that the entry is for
   * @param builder the {@link MapBuilder} that builds the value
   */
  public final IntKeyedBuilder putEntry(int key, MapBuilder builder) {
    bumpGeneration();
    ElementStore.putEntry((ElementStore) target, key, (ItemEntry) builder.build());
    return this;
  }

  /**
   * Gets an {@link ItemHolder} in the {@link ElementStore} at the specified key.
   *
   * @param key the index of the holder to read
   */
  public final ItemHolder getHolder(int key) {
    return ((ElementStore) target).getHolder(key);
  }

  /**
   * Sets an {@link ItemHolder} in the {@link ElementStore}.
   *
   * @param key the key that the holder is for
   * @param builder the {@link NameBuilder} that builds the value
   */
  public final IntKeyedBuilder putHolder(int key, NameBuilder builder) {
    bumpGeneration();
    ElementStore.putHolder((ElementStore) target, key, (ItemHolder) builder.build());
    return this;
  }

  /**
   * Gets an {@link ItemEntry} in the {@link ElementStore} at the specified key.
   *
   * @param key the index of the entry to read
   */
  public final ItemEntry getEntry(int key) {
    return ((ElementStore) target).getEntry(key);
  }

  /* package */
  IntKeyedBuilder(ModeIndexMap unused) {
    super(ElementStore.create());
  }
}
