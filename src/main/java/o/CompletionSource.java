package o;

import com.google.android.gms.tasks.Task;

/**
 * Callback that receives a Task itself, not just its result.
 */
public interface CompletionSource<TResult>
{
    void onComplete(final Task<TResult> task);
}
