/*
 * Runnable that, when run, calls complete on the stored request, passing the stored task and the
 * runner's current request.
 */
package o;

public final class ResultDelivery
  implements Runnable
{
  public final RequestRunner runner;
  public final AsyncRequest request;
  public final TaskCompletionSource2 task;
  
  public ResultDelivery(RequestRunner runner, AsyncRequest request, TaskCompletionSource2 task)
  {
    this.runner = runner;
    this.request = request;
    this.task = task;
  }
  
  @Override
  public final void run()
  {
    // The runner's request is read when run executes, not at construction.
    RequestRunner requestRunner = runner;
    request.complete(task, requestRunner.request);
  }
}
