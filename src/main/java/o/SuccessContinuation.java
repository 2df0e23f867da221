package o;

/**
 * Chains a follow-up Task3 from a result. Continuation2 receives the Task3 instead.
 */
public interface SuccessContinuation<TResult, TContinuationResult>
{
    Task3<TContinuationResult> then(final TResult result);
}
