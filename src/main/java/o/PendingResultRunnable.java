package o;

// Delivers the first pending result of the holder's operation to a callback.
final class PendingResultRunnable implements Runnable {

  final ResultHolder holder;
  final ResultCallback6 callback;

  PendingResultRunnable(ResultHolder holder, ResultCallback6 callback) {
    this.holder = holder;
    this.callback = callback;
  }

  /**
   * Passes the first pending result, if there is one, to the callback.
   */
  @Override
  public final void run() {
    // Holding the list's lock keeps the isEmpty check and get(0) consistent when another thread
    // changes the list.
    synchronized (holder.operation.pendingResults) {
      if (!holder.operation.pendingResults.isEmpty()) {
        callback.deliver((PhoneAuthCallbacks.Callback) holder.operation.pendingResults.get(0));
      }
    }
  }
}
