package o;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A unit of work run by RequestRunner that reports through the given completion source and
 * callback.
 */
public interface AsyncRequest {

    /**
     * Executes the request.
     *
     * @param taskCompletionSource task completion source of the request
     * @param callback callback of the request
     */
    void execute(TaskCompletionSource taskCompletionSource, OperationCallback callback);

    /**
     * Returns the name of the request.
     */
    String getName();
}
