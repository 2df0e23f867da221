package o;

import android.os.Looper;

/** A mechanism to check if the current thread is the main thread. */
public final class MainThreadChecker {
  /**
   * Cached on first use; the main looper's thread never changes, so racing first calls store the
   * same value.
   */
  private static Thread mainThread = null;

  /** Checks if the current thread is the main thread. */
  public static boolean isMainThread() {
    if (mainThread == null) {
      mainThread = Looper.getMainLooper().getThread();
    }
    return Thread.currentThread() == mainThread;
  }

  /**
   * Checks if the current thread is the main thread and throws an {@link IllegalStateException} if
   * it is not.
   */
  public static void checkMainThread() {
    if (!isMainThread()) {
      throw new java.lang.IllegalStateException("Must be called on the Main thread.");
    }
  }
}
