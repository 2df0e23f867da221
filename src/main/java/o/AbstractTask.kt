/*
 * Runs a task through a lifecycle: start succeeds only from WAITING, switches to RUNNING, keeps
 * the content and calls onStart; finish sets the success or failure state and notifies that
 * content, and cancel affects only a running task.
 */
package o

abstract class AbstractTask {
    enum class State { WAITING, RUNNING, CANCELED, FINISHED_SUCCESS, FINISHED_FAILED }

    var state = State.WAITING
        private set
    private var content: MapContent? = null

    open fun cancel() {
        if (isRunning) {
            state = State.CANCELED
        }
    }

    fun start(content: MapContent): Boolean {
        if (state != State.WAITING) {
            ("start($content), invalid action state: $state").logWarning()
            return false
        }
        state = State.RUNNING
        // Stored so that finish can report back to this content.
        this.content = content
        onStart(content)
        return true
    }

    fun finish(success: Boolean) {
        state = if (success) State.FINISHED_SUCCESS else State.FINISHED_FAILED
        content?.onTaskFinished(this)
    }

    abstract fun onStart(content: MapContent)

    var progress = 0
    val total = 0
    val done = 0

    val limit = 0

    val isRunning: Boolean
        get() = state == State.RUNNING
}
