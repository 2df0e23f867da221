/*
 * Callable that runs target.release() and returns null, so a release can be handed to an executor.
 */
package o;

import java.util.concurrent.Callable;

public final class ReleaseCallable implements Callable {
	 public final IllegalCallableAccessException target;

	    public ReleaseCallable(IllegalCallableAccessException target) {
	        this.target = target;
	    }

	    @Override
	    public final Object call() {
	        target.release();
	        return null;
	    }
}
