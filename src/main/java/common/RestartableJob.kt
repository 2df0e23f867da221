package common

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * [Restartable] implementation that takes care of managing a single restartable job that
 * executes [block] in a scope created from the given context.
 *
 * If you try to restart a job that is still running, then the old job will be cancelled with
 * the message "Old job was still running!".
 *
 * @param context The context of the scope in which the job is launched.
 * @property block The block to execute.
 */
public class RestartableJob(
    context: CoroutineContext,
    private val block: suspend CoroutineScope.() -> Unit
) : Restartable {
    /**
     * Created once; every job launched by restart shares this scope.
     */
    private val scope = CoroutineScope(context)
    private var job: Job? = null

    /**
     * Starts a new coroutine from [block] in the scope, cancelling the
     * previous job if it is still running.
     */
    override fun restart() {
        job?.let {
            it.cancel("Old job was still running!")
        }

        // Only the latest job is kept, so each restart replaces the reference to the previous one.
        job = scope.launch(
            block = block
        )
    }

    /**
     * Cancels the current running job.
     */
    override fun cancel() {
        // Cancel and release behave the same: the job is cancelled and dropped, so a later restart
        // begins fresh.
        job?.cancel(CancellationException())
        job = null
    }

    /**
     * Cancels the current running job.
     */
    override fun release() {
        job?.cancel(CancellationException())
        job = null
    }
}
