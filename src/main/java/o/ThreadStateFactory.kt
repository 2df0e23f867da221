package o

/**
 * Creates the immutable per-thread values of [ThreadLocalStorage]: a state is never changed in
 * place, a new value gives a new state that replaces the old one.
 */
object ThreadStateFactory {

    private val EMPTY = ThreadState(emptyMap())

    /** The state that holds no value for any thread. */
    fun emptyState(): ThreadState = EMPTY

    /**
     * Values of threads by thread id.
     */
    class ThreadState internal constructor(private val values: Map<Long, Any?>) {

        /** Value of the thread [threadId], or null when it has none. */
        fun get(threadId: Long): Any? = values[threadId]

        /** True when the thread [threadId] already holds [value] (the same instance). */
        fun hasValue(threadId: Long, value: Any?): Boolean =
            values.containsKey(threadId) && values[threadId] === value

        /** A new state with [value] for the thread [threadId]; this state stays as it is. */
        fun withValue(threadId: Long, value: Any?): ThreadState =
            ThreadState(HashMap(values).apply { put(threadId, value) })
    }
}
