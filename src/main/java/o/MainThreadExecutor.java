package o;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {

  // Runs posted runnables on the main looper.
  private final Handler handler = new Handler(Looper.getMainLooper());

  public MainThreadExecutor() {}

  @Override
  public final void execute(Runnable runnable) {
    // The runnable always runs later on the main thread, in post order, even when execute is
    // called from the main thread.
    handler.post(runnable);
  }
}
