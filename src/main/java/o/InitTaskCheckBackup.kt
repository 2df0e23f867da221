/*
 * Blocks its background thread while the "backupData2" backup runs, publishing a working message
 * each second, then returns a fixed result.
 */
package o

import com.dradenia.locus.core.R
import java.util.concurrent.ExecutionException

class InitTaskCheckBackup : AInitTask() {

    private val taskName = "InitTaskCheckBackup"

    override val titleId: Int
        get() = R.string.init_check_running_backup

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun doInBackground(progress: InitTasks.TaskContext): ErrorResult {
        while (BackupState.isRunning("backupData2")) {
            progress.publish(ResourceUtils.get(R.string.working), 0)
            Thread.sleep(1000)
        }

        // The same result is returned however long the wait took.
        return ErrorResult(10600, taskName)
    }

    override val priority: Int
        get() = 20

}
