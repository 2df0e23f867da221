package o

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

/**
 * Runs a piece of work on a background thread while a progress dialog ([WorkerTaskDialog]) is
 * shown on the screen.
 */
object ProgressRunner {

    fun run(activity: BaseActivity, work: () -> Unit) {
        val dialog = WorkerTaskDialog()
        dialog.setTask(object : TaskCallback {
            override fun doInBackground(task: TaskRunner) {
                work()
            }
        })
        Dialogs.show(dialog, activity, "DIALOG_TAG_PROGRESS_RUNNER")
    }
}
