/*
 * Gives each task its own Handle and lets it join and leave TaskRegistry through enter() and
 * exit(); subclasses supply describe() and may override visit() and getEncoder().
 */
package o

abstract class BaseTask    {

    private val  task: TaskHandle = Handle()

    fun enter() {
        TaskRegistry.enter(this)
    }

    fun exit() {
        TaskRegistry.exit(this)
    }

    open fun getEncoder(): TaskHandle = task

    abstract fun describe(): String

    open fun visit(data: PointGeocachingData) { }

    class Handle : TaskHandle  {

        override val id: Long
            get() = 0L

        override val isCancelled: Boolean
            get() = _cancelled

        private var _cancelled: Boolean = false

        override val onComplete = label@{ }
    }
}
