package app

import o.TaskCallback
import o.TaskRunner

/** Progress dialog that runs a [GroupTask] while it is shown. */
typealias GroupCreator = com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

/** Runner of a [GroupTask]'s background work, handed to [GroupTask.onExtract]. */
typealias TaskContext = TaskRunner

/**
 * Task run in a [GroupCreator]: [onExtract] on a background thread, then [onComplete] on the
 * main thread.
 */
abstract class GroupTask : TaskCallback {

    abstract fun onExtract(extractor: TaskContext)

    abstract fun onComplete()

    override fun doInBackground(task: TaskRunner) = onExtract(task)

    override fun onPostExecute() = onComplete()
}
