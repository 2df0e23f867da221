package o

/**
 * Task run on a map content (an animation of its camera): [apply] starts it once the content runs
 * it, [complete] ends it.
 */
abstract class MapTask : AbstractTask() {

    /** Starts the task on [mapContent]. */
    abstract fun apply(mapContent: MapContent)

    override fun onStart(content: MapContent) = apply(content)

    /** The task ended, [success] when it reached its target. */
    fun complete(success: Boolean) = finish(success)
}
