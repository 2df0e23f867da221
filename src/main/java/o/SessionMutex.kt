/*
 * Holds an optional current session value in an atomic reference that starts empty; currentValue
 * reads the held value, or null when none is held.
 */
package o

import java.util.concurrent.atomic.AtomicReference

@JvmInline
value class SessionMutex<T : Any> private constructor(
    private val currentSessionHolder: AtomicReference<SessionHolder<T>?>
) {
    
    class SessionHolder<T : Any>(val value: T)
    
    constructor() : this(AtomicReference<SessionHolder<T>?>(null))
    
    val currentValue: T?
        get() = currentSessionHolder.get()?.value
}
