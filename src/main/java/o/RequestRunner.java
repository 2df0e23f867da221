/*
 * Submits an AsyncRequest to the executor wrapped in ResultDelivery and returns its task at once;
 * executor must be set first.
 */
package o;

import java.util.concurrent.ExecutorService;

public class RequestRunner {

    ExecutorService executor;
    OperationCallback callback;

    public final Task3 run(AsyncRequest request) {
        final TaskCompletionSource2 taskCompletionSource = new TaskCompletionSource2<>();
        executor.execute(new ResultDelivery(this, request, taskCompletionSource));

        return taskCompletionSource.getTask();
    }

}
