package o;

/**
 * A {@link TaskCompletionSource} is the source of a {@link Task2} that will resolve asynchronously.
 *
 * <p>Use a {@link TaskCompletionSource} to create and control a {@link Task2} that will become
 * complete at a later time.
 *
 * @param <ResultT> the value type of the {@link Task2} the {@link TaskCompletionSource} will
 *     complete.
 */
public final class TaskCompletionSource<ResultT> {
  private final TaskImpl<ResultT> task;

  /**
   * Each source owns exactly one task, created here, so getTask always returns the same instance.
   */
  public TaskCompletionSource() {
    task = new TaskImpl<>();
  }

  /**
   * Completes the contained {@link Task2} with the given {@link Exception} if the task has not yet
   * been completed.
   *
   * @param exception the {@link Exception} to complete the {@link Task2} with
   * @return true if the {@link Exception} successfully completed the {@link Task2}, false if the
   *     task has already been completed.
   */
  public final boolean trySetException(Exception exception) {
    // Whichever completion call runs first wins. A later try call returns false and leaves the
    // stored result or exception unchanged.
    return task.trySetException(exception);
  }

  /**
   * Completes the contained {@link Task2} with the given result if the {@link Task2} has not yet
   * been completed.
   *
   * @param result the result to complete the {@link Task2} with
   * @return true if the result successfully completed the {@link Task2}, false if the task has
   *     already been completed.
   */
  public final boolean trySetResult(ResultT result) {
    return task.trySetResult(result);
  }

  /**
   * Completes the contained {@link Task2} with the result given.
   *
   * @param result the result to be used to complete the {@link Task2}
   * @see #trySetResult for setting the result only if the {@link Task2} is not yet completed.
   */
  public final void setResult(ResultT result) {
    // Fails the task's state check if it is already complete. Use trySetResult when another path
    // may complete it first.
    task.setResult(result);
  }

  /**
   * Completes the contained {@link Task2} with the exception given.
   *
   * @param exception the exception to use to complete the {@link Task2}
   * @see #trySetException for setting the exception only if the {@link Task2} is not yet completed.
   */
  public final void setException(Exception exception) {
    // Fails the task's state check if it is already complete. Use trySetException when another
    // path may complete it first.
    task.setException(exception);
  }

  /** Returns the Task managed by this source. */
  public final Task2<ResultT> getTask() {
    return task;
  }
}
