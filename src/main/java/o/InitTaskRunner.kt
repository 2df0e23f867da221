package o

import app.InitProcess
import app.Logger4

/**
 * Runs the [InitTask]s of the application's start as steps of its secondary initialization.
 */
object InitTaskRunner {

    /** Code of a task that finished with nothing to report. */
    private const val CODE_FINISHED = 10600

    /**
     * Receiver of a running task's progress.
     */
    fun interface ProgressListener {

        /** The task is at [progress] (0 to 100) doing [text]. */
        fun publish(text: CharSequence, progress: Int)
    }

    /**
     * Steps that run [tasks] by their priority; a step succeeds when its task finished without
     * an error.
     */
    fun steps(tasks: List<InitTask>): List<InitProcess.Step> = tasks.sortedBy { it.priority }.map { task ->
        InitProcess.Step {
            val result = task.execute { text, progress ->
                Logger4.d("InitTaskRunner", "${ResourceUtils.get(task.titleRes)}: $text ($progress)")
            }
            result.isSuccess || result.code == CODE_FINISHED
        }
    }
}
