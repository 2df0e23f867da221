package o;

/**
 * Calls Throwable#addSuppressed reflectively, ignoring any failure.
 */
public final class ThrowableHelper {

  /**
   * Reflective lookup keeps this call from failing where addSuppressed is missing. In that case
   * the suppressed throwable is simply dropped.
   */
  public static void addSuppressed(Throwable throwable, Throwable suppressed) {
    try {
      Throwable.class
          .getDeclaredMethod("addSuppressed", Throwable.class)
          .invoke(throwable, suppressed);
    } catch (Exception anyException) {
      // Ignore failures.
    }
  }
}
