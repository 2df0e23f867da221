package o

/**
 * Tasks of the init process ([AInitTask]): how complex a task is and what it runs with.
 */
object InitTasks {

    /** Complexity of a task. */
    enum class TaskPriority {
        LOW
    }

    /** What a task runs with: where it tells its progress, [progress] (0 to 100) doing [text]. */
    fun interface TaskContext {
        fun publish(text: CharSequence, progress: Int)
    }
}
