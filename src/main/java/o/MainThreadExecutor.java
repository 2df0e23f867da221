/*
 * Adapts a Handler bound to the main looper to Executor and DelayedExecutor. execute posts at
 * once, runDelayed posts after runtime milliseconds, and cancel removes every pending post of that
 * same Runnable.
 */
package o;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor, DelayedExecutor {

  // Runs posted runnables on the main looper.
  private final Handler handler = new Handler(Looper.getMainLooper());

  public MainThreadExecutor() {}

  @Override
  public final void execute(Runnable runnable) {
    handler.post(runnable);
  }

  @Override
  public void runDelayed(long runtime, Runnable runnable) {
    handler.postDelayed(runnable, runtime);
  }

  @Override
  public void cancel(Runnable runnable) {
    handler.removeCallbacks(runnable);
  }
}
