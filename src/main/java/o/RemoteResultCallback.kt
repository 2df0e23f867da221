/*
 * Collects boolean results: true with a writable session hands the work to handleRemoteResult, and
 * anything else resets the session.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

internal class RemoteResultCallback<T>(
    private val session: Session,
    private val work: Outcome,
    private val span: TextSpan,
    private val drawable: Holder,
    private val target: Target,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value && session.canWrite()) {
            handleRemoteResult(work, session, span, drawable, target)
        } else {
            // Reached both on a false value and when the session cannot write.
            session.resetSession()
        }
    }
}
