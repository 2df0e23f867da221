/*
 * Returns the lifecycle's single cached coroutine scope, creating it lazily with a supervisor job
 * on the immediate main dispatcher.
 */
package o

import androidx.lifecycle.LifecycleCoroutineScopeImpl

public fun AppLifecycle.coroutineScope(): LifecycleScope {
    while (true) {
        val existing = this.internalScopeRef.get() as LifecycleCoroutineScopeImpl?
        if (existing != null) {
            return existing
        }
        val newScope = LifecycleCoroutineScopeImpl(
            this, newSupervisorJob() + DispatcherHolder.main.immediate
        )
        // A caller that loses the race loops back and returns the winner's scope; only the winner
        // registers its scope.
        if (this.internalScopeRef.compareAndSet(null, newScope)) {
            newScope.register()
            return newScope
        }
    }
}
