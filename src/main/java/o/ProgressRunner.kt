package o

/**
 * Runs a piece of work on a background thread while a progress dialog ([TaskDialog]) is shown on
 * the screen.
 */
object ProgressRunner {

    fun run(activity: BaseActivity, work: () -> Unit) {
        val dialog = TaskDialog()
        dialog.setTask(object : TaskCallback {
            override fun doInBackground(task: TaskRunner) {
                work()
            }
        })
        Dialogs.show(dialog, activity, "DIALOG_TAG_PROGRESS_RUNNER")
    }
}
