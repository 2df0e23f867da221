package o

import android.widget.Button

/**
 * Common inherited class for element that calls some heavy operation in background.
 */
abstract class BaseProgressElement : Element() {

    /**
     * Link to [ActionTask] to update interface if available.
     */
    var task: ActionTask? = null

    /**
     * Flag whether the background task is paused.
     */
    open var paused = false

    fun onRemove() {
        // no action
    }

    /**
     * Allows to update state of the action [button].
     * @return `false` by default
     */
    open fun updateActionButton(button: Button, rects: ToolbarRect): Boolean {
        // The default reports false and leaves the button as it is.
        return false
    }

    /**
     * Performs the action.
     * @return result of action
     */
    abstract fun execute(): ExecuteResult?

    /**
     * Returns the default result.
     * @return result of action
     */
    open fun executeOld(): ErrorResult {
        // The default result is created with 0.
        return ErrorResult.create(0)
    }

    /**
     * Delivery progress information to the task, if set.
     * @param title    basic top string
     * @param progress progress of current operation
     * @param extra    optional message under the top one
     */
    fun onProgressChanged(title: CharSequence, progress: Int, extra: String? = null) {
        // Without a task this does nothing, so progress sent before a task is attached is lost.
        task?.setProgress(title, progress, extra)
    }

    /**
     * Pass final message to the task, if set.
     * @param msgFinal message to show
     */
    protected fun setMsgFinal(msgFinal: CharSequence) {
        // Without a task, the final message is dropped.
        task?.setMessage(msgFinal)
    }

}
