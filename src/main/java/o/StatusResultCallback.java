package o;

import java.util.concurrent.TimeUnit;

/**
 * A pending result callback that converts a status to a result for a task.
 */
final class StatusResultCallback implements PendingResultHolder.ResultCallback {
    /**
     * The owner of this operation.
     */
    final PendingResultHolder holder;

    /**
     * The completion source that will be signaled when the operation completes or fails.
     */
    final TaskCompletionSource taskSource;

    /**
     * The converter that will convert a result instance to a typed result for the task.
     */
    final AsyncOperations.Converter converter;

    /**
     * Callbacks passed with this operation.
     */
    final ResultCallbacks callbacks;

    /**
     * Creates a new status result callback.
     *
	 * @param pendingResultHolder  the holder of the pending result that this callback is attached to.
	 * @param taskCompletionSource the task completion source that will be notified upon completion or error.
	 * @param converter            the converter to convert result instances into typed task
	 *                             results.
	 * @param callbacks            callbacks passed with this operation.
     */
    StatusResultCallback(PendingResultHolder pendingResultHolder, TaskCompletionSource taskCompletionSource, AsyncOperations.Converter converter, ResultCallbacks callbacks) {
        super();
        holder = pendingResultHolder;
        taskSource = taskCompletionSource;
        this.converter = converter;
        this.callbacks = callbacks;
    }

    /**
     * Sets the converted result on the task completion source if the status is successful,
     * otherwise sets an exception created from the status.
     *
	 * @param status the result of the async operation.
     */
    @Override
    public final void onResult(com.google.android.gms.common.api.Status status) {
        // Only a successful status reads the result. The zero timeout means the holder is not
        // waited on.
        if (status.isSuccess()) {
            Result res = holder.await(0x0L, TimeUnit.MILLISECONDS);
            // Whatever the converter returns becomes the task result.
            taskSource.setResult(converter.convert(res));
        } else {
            // A failed status never reaches the converter. The task fails with an exception built
            // from the status.
            taskSource.setException(StatusErrors.toException(status));
        }
    }
}
