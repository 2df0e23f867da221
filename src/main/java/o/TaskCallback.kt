package o

/**
 * Work run by a [TaskRunner]: [onPreExecute] on the calling thread, [doInBackground] on a
 * background thread, then [onPostExecute] and [onFinished] on the main thread (or [onCancelled]
 * if the task was cancelled). A dialog showing the task reads its title, message and progress
 * settings from here.
 */
interface TaskCallback {

    /** Called before the background work starts. */
    fun onPreExecute() {}

    /** Work done on a background thread. */
    fun doInBackground(task: TaskRunner) = run(task)

    /** Called on the main thread once the background work is done. */
    fun onPostExecute() {}

    /** Called on the main thread once the background work is done, after [onPostExecute]. */
    fun onFinished() = onFinish()

    /** Same as [onFinished], as the Wikipedia search names it. */
    fun onFinish() {}

    /** Called on the main thread if the task was cancelled. */
    fun onCancelled() = onCancel()

    /** Same as [onCancelled], as the navigation screens name it. */
    fun onCancel() {}

    /** Title of the dialog showing the task. */
    fun getTitle(): CharSequence? = null

    /** Message of the dialog showing the task. */
    fun getMessage(): CharSequence? = null

    /** Dialog shown for the task instead of the progress dialog; it holds the same views. */
    fun getCustomDialog(): common.CustomDialog? = null

    /** Text shown with the percentage of the progress, null for the percentage alone. */
    fun getProgressText(): String? = null

    /** True if the task may be cancelled. */
    fun isCancelable(): Boolean = false

    /** True if the dialog showing the task has a button to cancel it. */
    fun hasCancelButton(): Boolean = isCancelable()

    /** True if the progress of the task is not known. */
    fun isIndeterminate(): Boolean = getMaxProgress() <= 0

    /** Value of progress that means the work is done, 0 if the progress is not known. */
    fun getMaxProgress(): Int = 0

    fun getTotal(): Int = getMaxProgress()

    /** Work done on a background thread, under the name the data manager's tasks use. */
    fun run(task: TaskRunner) = execute(task)

    /** Work done on a background thread, under the name the export dialogs use. */
    fun execute(worker: TaskRunner) = onExecute(worker)

    /** Work done on a background thread, as the navigation screens name it. */
    fun onExecute(task: TaskRunner) {}
}
