package o;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * An Object that represents the result of an asynchronous operation.
 *
 * <p>Clients can add listeners to be notified on completion.
 */
public interface ListenableFuture<V> extends Future<V> {
  /**
   * The listener is handed to executor, so the caller's choice of executor decides which thread
   * runs it.
   */
  void addListener(Runnable listener, Executor executor);
}
