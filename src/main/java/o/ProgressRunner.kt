package o

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

/**
 * Runs a piece of work on a background thread while a progress dialog ([WorkerTaskDialog]) is
 * shown on the screen.
 */
object ProgressRunner {

    fun run(activity: BaseActivity, work: () -> Unit, onDone: (() -> Unit)? = null) {
        val dialog = WorkerTaskDialog()
        dialog.setTask(object : TaskCallback {
            override fun doInBackground(task: TaskRunner) {
                work()
            }

            // runs on the main thread once the work is done
            override fun onPostExecute() {
                onDone?.invoke()
            }
        })
        Dialogs.show(dialog, activity, "DIALOG_TAG_PROGRESS_RUNNER")
    }
}
