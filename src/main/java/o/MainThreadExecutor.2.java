package o;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements DelayedExecutor {
	// Handler to execute tasks in the main thread.
	private final Handler handler = HandlerFactory.create(Looper.getMainLooper());

	/**
	 * runtime is a delay in milliseconds from now, as Handler.postDelayed expects.
	 */
	@Override
	public void runDelayed(long runtime, Runnable runnable) {
		handler.postDelayed(runnable, runtime);
	}

	@Override
	public void cancel(Runnable runnable) {
		// Removes every pending post of this runnable.
		handler.removeCallbacks(runnable);
	}
}
