package o

/**
 * Holder of the app's queue of background tasks (downloads and other long work), as the screens
 * that ask about queued work see it.
 */
object TaskQueueManager {

    /** Queue of tasks. */
    interface Queue {

        /**
         * Count of the queued tasks whose action is a [cls]; with [notSucceeded], only those not
         * finished with success.
         */
        fun countTasks(cls: Class<*>, notSucceeded: Boolean): Int
    }

    @JvmStatic
    val instance: TaskQueueManager
        get() = this

    /** The app's queue, set by the queue once it runs; without one no task is queued. */
    @Volatile
    @JvmStatic
    var queue: Queue? = null

    private val noQueue = object : Queue {
        override fun countTasks(cls: Class<*>, notSucceeded: Boolean): Int = 0
    }

    /** The app's queue of tasks. */
    fun write(): Queue = queue ?: noQueue
}
