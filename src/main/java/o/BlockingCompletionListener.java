package o;

import java.util.concurrent.CountDownLatch;

final class BlockingCompletionListener implements TaskListener {

  /**
   * With a count of one, the first onSuccess or onFailure releases every waiter. Later calls
   * change nothing.
   */
  private final CountDownLatch latch = new CountDownLatch(1);

  private BlockingCompletionListener() {}

  /** Notifies listener that the task is completed and decrements the latch count. */
  @Override
  public final void onSuccess(Object result) {
    latch.countDown();
  }

  /** Notifies listener that the task failed and decrements the latch count. */
  @Override
  public final void onFailure(Exception exception) {
    latch.countDown();
  }

  /**
   * Waits for the listener to be notified about task completion.
   *
   * @throws InterruptedException if the waiting thread is interrupted
   */
  public final void await() throws InterruptedException {
    // Blocks with no timeout until the task reports either outcome.
    latch.await();
  }

  BlockingCompletionListener(CompletionToken token) {}
}
