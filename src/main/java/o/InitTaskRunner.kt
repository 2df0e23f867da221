package o

import app.InitProcess
import app.Logger4

/**
 * Runs the [AInitTask]s of the application's start as steps of its secondary initialization.
 */
object InitTaskRunner {

    /** Code of a task that finished with nothing to report. */
    private const val CODE_FINISHED = 10600

    /**
     * Steps that run [tasks] by their priority; a step succeeds when its task finished without
     * an error.
     */
    fun steps(tasks: List<AInitTask>): List<InitProcess.Step> = tasks.sortedBy { it.priority }.map { task ->
        InitProcess.Step {
            val result = task.run { text, progress ->
                Logger4.d("InitTaskRunner", "${ResourceUtils.get(task.titleId)}: $text ($progress)")
            }
            result.isSuccess || result.code == CODE_FINISHED
        }
    }
}
