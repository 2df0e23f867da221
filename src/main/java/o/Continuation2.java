package o;

import com.google.android.gms.tasks.Task;

/**
 * Maps a Task to a result and may throw any Exception.
 */
public interface Continuation2<TResult, TContinuationResult>
{
    TContinuationResult then(final Task<TResult> task) throws Exception;
}
