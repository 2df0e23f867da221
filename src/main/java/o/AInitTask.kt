/*
 * Runs a subclass's background setup step through run, which times the call to doInBackground and
 * stores the returned ErrorResult so later calls return it without running the work again. If
 * doInBackground throws, result stays null, so a later run starts over. elapsedTime is read from
 * the two stored timestamps, and toString reports the state with the title resolved from its
 * resource id.
 */
package o

import android.content.pm.PackageManager
import java.util.concurrent.ExecutionException

abstract class AInitTask {

    open val complexity: InitTasks.TaskPriority = InitTasks.TaskPriority.LOW
    abstract val priority: Int
    abstract val titleId: Int

    open val subTitle: CharSequence = ""

    var result: ErrorResult? = null
        private set
    private var startTime: Long = 0
    private var endTime: Long = 0

    /**
     * Zero before run starts, still counting against the clock while result is null, and fixed
     * afterwards, e.g. start 1000 and end 1250 give 250.
     */
    val elapsedTime: Long
        get() = if (startTime != 0L) {
            if (result == null) {
                System.currentTimeMillis() - startTime
            } else {
                endTime - startTime
            }
        } else {
            0L
        }

    @Throws(PackageManager.NameNotFoundException::class, InterruptedException::class, ExecutionException::class)
    fun run(context: InitTasks.TaskContext): ErrorResult {
        return result ?: run {
            startTime = System.currentTimeMillis()
            doInBackground(context).also {
                endTime = System.currentTimeMillis()
                result = it
            }
        }
    }

    override fun toString(): String {
        return "AInitTask [result: " + result +
                ", complexity: " + complexity +
                ", priority: " + priority +
                ", title: " + ResourceUtils.getS(titleId) +
                ", subTitle: " + subTitle + ", " +
                "]"
    }

    @Throws(PackageManager.NameNotFoundException::class, InterruptedException::class, ExecutionException::class)
    abstract fun doInBackground(context: InitTasks.TaskContext): ErrorResult

    companion object
}
