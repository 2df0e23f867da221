package o;

/** Holder for a mutable boolean flag. */
public final class FlagHolder2 {
  /**
   * Plain field with no synchronization, so threads sharing a holder must coordinate access
   * themselves.
   */
  public boolean flag;

  public FlagHolder2() {}
}
