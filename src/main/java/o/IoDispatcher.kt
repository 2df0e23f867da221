/*
 * Sends coroutine blocks to the shared dispatcher under the IO limits. dispatch and dispatchYield
 * differ only in the final flag they pass. A parallelism request at or above the maximum returns
 * this object itself.
 */
package o

internal object IoDispatcher : TaskDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        DispatcherHolder.dispatcher.dispatch(block, DispatcherLimits.IO, true)
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        DispatcherHolder.dispatcher.dispatch(block, DispatcherLimits.IO, false)
    }

    override fun limitedParallelism(parallelism: Int): TaskDispatcher {
        DispatcherChecks.check(parallelism)
        return if (parallelism >= DispatcherLimits.MAX_PARALLELISM) this else super.limitedParallelism(parallelism)
    }
}
