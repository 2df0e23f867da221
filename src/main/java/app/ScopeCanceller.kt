/*
 * Cancels the wrapped scope with ScopeClosedException on stop or destroy. Start does nothing, and
 * a cancelled scope stays cancelled.
 */
package app

import kotlinx.coroutines.CoroutineScope as WorkScope
import kotlinx.coroutines.cancel

class ScopeCanceller(val scope: WorkScope) : LifecycleCallback {
    override fun onStop() {
        scope.cancel(ScopeClosedException())
    }

    override fun onDestroy() {
        scope.cancel(ScopeClosedException())
    }

    override fun onStart() = Unit
}
