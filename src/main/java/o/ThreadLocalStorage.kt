package o

import java.util.concurrent.atomic.AtomicReference

/**
 * Keeps a separate value for each thread. The value of the main thread is held in a plain
 * field, values of other threads in an immutable state that is replaced atomically.
 */
class ThreadLocalStorage<T> {
    private var value: T? = null
    private val values = AtomicReference(ThreadStateFactory.emptyState())
    private val lock = Any()

    @Suppress("UNCHECKED_CAST")
    fun get(): T? {
        val thread = Thread.currentThread()
        val threadId = thread.id
        // The main thread reads and writes a plain field without locking; set() writes that field
        // only from the main thread.
        return if (threadId == MainThread.id()) {
            value
        } else {
            values.get().get(thread.id) as T?
        }
    }

    fun set(value: T?) {
        val thread = Thread.currentThread()
        val threadId = thread.id
        if (threadId == MainThread.id()) {
            this.value = value
            return
        }
        // The lock makes the copy-and-replace atomic between writers so no update is lost; readers
        // take the current state without locking.
        synchronized(lock) {
            val currentState = values.get()
            // Leaves the state in place when it already holds this value.
            if (!currentState.hasValue(threadId, value)) {
                val map = currentState.withValue(threadId, value)
                values.set(map)
            }
        }
    }
}
