package app
import o.TaskRunner
import o.ResourceUtils

import o.AppContext

import android.Manifest
import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import java.io.File
import o.ErrorResult

/**
 * Test file system for existence and free space
 */
class FileSystemInitTask : InitTask() {

    override val priority: Int
        get() = 40

    /**
     * Threshold in MB; at 10, free space of 9 MB or less (but above 0) fails validation.
     */
    private val minSpaceMb = 10

    private val taskName = "InitTaskFileSystem"

    override val titleRes: Int
        get() = R.string.init_check_filesystem

    override fun validate(request: TaskRunner.Request): ErrorResult {
        // check permission unless permission checks are disabled
        if (!AppFlags.ignorePermissions &&
            !Permissions.hasPermission(AppContext.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Checks run in order and the first failure returns, so the space check below always
            // has a non-null root.
            val result = ErrorResult(11552, taskName)
            result.message = ResourceUtils.format(R.string.permission_filesystem_denied_permanently_X,
                    AppInfo.appName())
            return result
        }

        // check whether we can create folder on a drive
        val dirRoot = StorageRoot.rootDir()
        if (dirRoot == null) {
            val result = ErrorResult(11553, taskName)
            result.message = ResourceUtils.get(R.string.filesystem_cannot_create_root)
            return result
        }

        // check space
        val spaceMb = FileUtils2.freeSpaceMb(DiskStats.getStatFs(dirRoot))
        // Only a free-space result from 1 to 9 MB fails this check; 0 or below passes, so a stats
        // read that reports nothing does not block startup.
        if (spaceMb in 1..(minSpaceMb - 1)) {
            val result = ErrorResult(11554, taskName)
            result.message = buildMessage(StorageRoot.rootDir()!!.absolutePath)
            return result
        }

        return ErrorResult.success(taskName)
    }

    companion object {

        /**
         * Build message that describe state that has been checked.
         * @param dir directory to check
         * @return prepared message
         */
        fun buildMessage(dir: String): CharSequence {
            val sb = SpannableStringBuilder()

            // define basic description
            sb.append(ResourceUtils.get(R.string.not_enough_disk_space)).append("\n\n")

            // information about directory where space is detected
            SpanHelper.appendText(sb, ResourceUtils.get(R.string.directory) + ": " + dir,
                    0.9f, null, 0, 0, false, false)
            sb.append("\n")

            // free space
            val statFs = DiskStats.getStatFs(File(dir))
            val spaceMb = FileUtils2.freeSpaceMb(statFs)
            SpanHelper.appendText(sb, ResourceUtils.get(R.string.free_disk_space) +
                ": " + spaceMb + " MB", 0.9f, null, 0, 0, false, false)

            return sb
        }
    }
}
