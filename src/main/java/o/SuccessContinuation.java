/*
 * Maps a successful result to a further Task of a new type.
 */
package o;

import com.google.android.gms.tasks.Task;

public interface SuccessContinuation<TResult, TContinuationResult>
{
    Task<TContinuationResult> then(final TResult result);
}
