/*
 * Holds a task's single outcome, either a result or an exception, behind a lock and hands
 * completion to listeners queued in a CompletionQueue. setResult and setException check through
 * TaskPreconditions that the task is not yet complete, while the trySet methods return false
 * instead. Every path marks complete inside the lock and calls dispatch after leaving it. A
 * listener added after completion triggers a dispatch at once through drainIfComplete, so
 * listeners can be registered before or after completion.
 */
package o;

import com.google.android.play.core.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

final class TaskImpl<ResultT> extends Task2<ResultT> {

  /** Protects the completion state of this task. */
  private final Object lock = new Object();

  /**
   * The completion listeners for the task.
   *
   * <p>The listeners are associated with executors.
   */
  private final CompletionQueue completionQueue = new CompletionQueue();

  /** The task completion indicator. */
  private boolean complete;

  /** The task completion result. */
  private Object result;

  /** The task completion exception, if the task failed. */
  private Exception exception;

  private final void checkComplete() {
    TaskPreconditions.checkState(complete, "Task is not yet complete");
  }

  private final void checkNotComplete() {
    TaskPreconditions.checkState(!complete, "Task is already complete");
  }

  /**
   * Only complete is read under the lock, and dispatch runs after the lock is released. If the
   * task is incomplete, nothing is dispatched; the later set or trySet call dispatches instead.
   */
  private final void drainIfComplete() {
    synchronized (lock) {
      if (!complete) {
        return;
      }
    }
    completionQueue.dispatch(this);
  }

  @Override
  public final Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  /**
   * A null exception still marks the task complete. isSuccessful then reports true and getResult
   * returns the null result, because both only test exception == null.
   */
  public final void setException(Exception exception) {
    synchronized (lock) {
      checkNotComplete();
      this.complete = true;
      this.exception = exception;
    }
    completionQueue.dispatch(this);
  }

  public final void setResult(ResultT result) {
    synchronized (lock) {
      checkNotComplete();
      this.complete = true;
      this.result = result;
    }
    completionQueue.dispatch(this);
  }

  @Override
  public final ResultT getResult() {
    synchronized (lock) {
      checkComplete();
      // A failed task throws its exception wrapped in RuntimeExecutionException rather than
      // returning a result. An incomplete task is rejected first by checkComplete.
      if (exception != null) {
        throw new RuntimeExecutionException(exception);
      }
      return (ResultT) result;
    }
  }

  @Override
  public final Task2<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
    // This variant fixes the executor to TaskExecutors.MAIN_THREAD.
    Executor executor = TaskExecutors.MAIN_THREAD;
    completionQueue.add(new CompletionListenerWrapper(executor, listener));
    drainIfComplete();
    return this;
  }

  @Override
  public final Task2<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
    return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
  }

  @Override
  public final boolean isComplete() {
    synchronized (lock) {
      return complete;
    }
  }

  public final boolean trySetException(Exception exception) {
    synchronized (lock) {
      // Only the first of several trySet calls sees complete as false and wins. Later calls return
      // false without changing result or exception and without dispatching.
      if (complete) {
        return false;
      }
      this.complete = true;
      this.exception = exception;
    }
    completionQueue.dispatch(this);
    return true;
  }

  @Override
  public final Task2<ResultT> addOnFailureListener(FailureListener listener) {
    return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
  }

  @Override
  public final boolean isSuccessful() {
    synchronized (lock) {
      return complete && exception == null;
    }
  }

  public final boolean trySetResult(ResultT result) {
    synchronized (lock) {
      if (complete) {
        return false;
      }
      this.complete = true;
      this.result = result;
    }
    completionQueue.dispatch(this);
    return true;
  }

  @Override
  public final Task2<ResultT> addOnSuccessListener(
      Executor executor, OnSuccessListener<? super ResultT> listener) {
    // The listener is queued first and then drained if the task is already complete. One added
    // after completion is still notified, and one added before it waits for the completing call's
    // dispatch.
    completionQueue.add(new SuccessListenerWrapper(executor, listener));
    drainIfComplete();
    return this;
  }

  @Override
  public final Task2<ResultT> addOnFailureListener(
      Executor executor, FailureListener listener) {
    completionQueue.add(new FailureListenerWrapper(executor, listener));
    drainIfComplete();
    return this;
  }
}
