package o;

import java.util.List;

/** A {@link StringListSource} that wraps a list of strings. */
public final class ListHolder implements StringListSource {
  private final List strings;

  /**
   * Initialize a ListHolder from a list of Strings.
   *
   * @param strings a list of the Strings contained in this class
   */
  public ListHolder(List strings) {
    // The list is kept as passed in, not copied, so later changes by the caller show through
    // getStrings.
    this.strings = strings;
  }

  @Override
  public final List<String> getStrings() {
    return strings;
  }
}
