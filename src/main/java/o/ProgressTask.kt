package o

import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog

/**
 * Work shown in a progress dialog ([WorkerTaskDialog]): [read] runs on a background thread with the
 * runner that shows its progress, [write] runs on the main thread once [read] is done.
 */
abstract class ProgressTask : TaskCallback {

    /** The work, on a background thread; its progress goes to [extractor]. */
    abstract fun read(extractor: GroupExtractor)

    /** Called on the main thread once [read] is done. */
    abstract fun write()

    /** Count of the items the work goes through: the progress at its end, 0 if not known. */
    open fun itemCount(): Int = 0

    override fun doInBackground(task: TaskRunner) {
        read(task)
    }

    override fun onPostExecute() {
        write()
    }

    override fun getMaxProgress(): Int = itemCount()
}
