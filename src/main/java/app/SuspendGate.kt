/*
 * Lets coroutines wait while the gate is blocked. block closes it, await suspends until it is
 * open, and open resumes every waiter at once. All state is guarded by one lock.
 */
package app

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class SuspendGate {
    private val lock = Any()

    private var callbacks = ArrayList<Continuation<Unit>>()
    private var pending = ArrayList<Continuation<Unit>>()

    private var ready = true

    val isReady: Boolean
        get() = synchronized(lock) { ready }

    fun block() {
        synchronized(lock) {
            ready = false
        }
    }

    fun open() {
        synchronized(lock) {
            if (!isReady) {
                // The lists are swapped so waiters are resumed from the old list while any new
                // ones go into the empty one.
                val toRemove = callbacks
                callbacks = pending
                pending = toRemove

                ready = true

                toRemove.forEach {
                    it.resume(Unit)
                }
                toRemove.clear()
            }
        }
    }

    suspend fun await() {
        if (isReady) {
            return
        }

        return suspendCancellableCoroutine { cont ->
            synchronized(lock) {
                // Checked again under the lock because open may have run after the fast-path
                // check.
                if (ready) {
                    cont.resume(Unit)
                } else {
                    callbacks.add(cont)
                }
            }
            cont.invokeOnCancellation {
                synchronized(lock) {
                    callbacks.remove(cont)
                }
            }
        }
    }

}
