package o;

/**
 * Callback that receives a Task3 itself, not just its result.
 */
public interface CompletionSource<TResult>
{
    void onComplete(final Task3<TResult> task);
}
