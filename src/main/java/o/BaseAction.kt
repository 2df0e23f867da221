package o

import android.widget.Button

/**
 * Work done by a task of the tasks queue. The task runs [execute] and, when it returns `null`,
 * [executeOld]; the action is stored with the queue through [writeObject] / [readObject].
 */
abstract class BaseAction {

    private var task: TrackTask? = null

    /** `true` after the task was stopped; the action ends its work soon. */
    @Volatile
    var paused: Boolean = false

    /** Task that runs this action. */
    fun getTask(): TrackTask? = task

    fun setTask(task: TrackTask?) {
        this.task = task
    }

    /** Do the work; the result says if it succeeded (`null` for an action that works in [execute]). */
    open fun executeOld(): ErrorResult? = null

    /** Tells the task's progress: [text] and [percent]. */
    fun onProgressChanged(text: CharSequence, percent: Int) {
        task?.setProgress(text, percent)
    }

    /** Do the work; `null` when the action does it in [executeOld]. */
    open fun execute(): ExecuteResult? = null

    /**
     * Set [uiContainer] as the action's button in the tasks list; `false` when the action has no
     * button now.
     */
    open fun updateActionButton(uiContainer: Button, actionButtonCallback: ToolbarRect): Boolean = false

    abstract fun readObject(e: Int, r: ByteReader)

    abstract fun writeObject(w: ByteWriter)

    abstract fun getVersion(): Int
}
