/*
 * Turns a pending result holder into a Task3. toTask registers a StatusResultCallback that holds
 * the holder, a new completion source, the converter and the shared default callbacks, then
 * returns the source's task.
 */
package o;

public class AsyncOperations {
    private static final PV DEFAULT_CALLBACKS = new DefaultProvider();

    public static <R extends Nc> Task3<Void> toTask(PendingResultHolder<R> pendingResultHolder) {
        // The NullConverter here fixes the task's value type to Void.
        return toTask(pendingResultHolder, new NullConverter());
    }

    public static <R extends Nc, T> Task3<T> toTask(PendingResultHolder<R> pendingResultHolder, Converter<R, T> converter) {
        PV resultCallbacks = DEFAULT_CALLBACKS;
        TaskCompletionSource2 taskCompletionSource2 = new TaskCompletionSource2();
        pendingResultHolder.addCallback(new StatusResultCallback(pendingResultHolder, taskCompletionSource2, converter, resultCallbacks));
        return taskCompletionSource2.write();
    }

    public interface Converter<R extends Nc, T> {
        T convert(R result);
    }
}
