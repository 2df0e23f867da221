package o;

/**
 * Maps a Task3 to a result and may throw any Exception.
 */
public interface Continuation2<TResult, TContinuationResult>
{
    TContinuationResult then(final Task3<TResult> task) throws Exception;
}
