/*
 * Runs one request: it submits the result through the host's client and posts message 0 with the
 * pending result, or 1 with any runtime exception, to the host's handler.
 */
package o;

/**
 * Task which handles request in background
 */
final class RequestTask implements Runnable {
	final TaskHost host;
	final Result result;

	RequestTask(TaskHost host, Result result) {
		this.host = host;
		this.result = result;
	}

	@Override
	public final void run() {
		try {
			SyncControl.running.set(true);
			final PendingResultHolder pending = Preconditions.checkNotNull(TaskHost.getClient(host)).submit(result);

			TaskHost.getHandler(host).sendMessage(TaskHost.getHandler(host).obtainMessage(0, pending));
		} catch (RuntimeException e) {
			TaskHost.getHandler(host).sendMessage(TaskHost.getHandler(host).obtainMessage(1, e));
		} finally {
			// Runs on every exit: clears the running flag, finishes the request, and releases the
			// host if the loader is still referenced.
			SyncControl.running.set(false);
			TaskHost.finishRequest(host, result);
			LoaderFactory loader = (LoaderFactory)TaskHost.getLoaderRef(host).get();
			if (loader != null) {
				loader.release(host);
			}

		}

	}
}
