package o

/**
 * Tasks of the init process ([AInitTask]): how complex a task is and what it runs with.
 */
object InitTasks {

    /** Complexity of a task. */
    enum class TaskPriority {
        LOW
    }

    /** What a task runs with. */
    class TaskContext
}
