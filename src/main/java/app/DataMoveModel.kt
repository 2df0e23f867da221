/*
 * Validates a data-directory preference and moves its content, publishing state through two
 * holders: progress carries a DirectoryInfo and result carries a message with a progress number.
 * validate sets progress to loading and then fills it from a coroutine started on scope(). Both
 * move overloads go through moveWith, which marks result as loading at 0 and runs the move in a
 * coroutine on a shared MoveOperation. Any exception there becomes an error on result. onMoved
 * starts a restore and sets result to success at 100.
 */
package app
import o.FileUtils
import o.AppSettings
import o.ResourceUtils

import com.dradenia.locus.core.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

/**
 * Model that validates data directories of preferences and moves their content between storages.
 */
class DataMoveModel : ScopedModel() {

    /*
     * PROGRESS INFO
     */
    val progress = StateHolder<DirectoryInfo>()
    /**
     * The Int is a progress value: moveWith starts it at 0, and onMoved sets it to 100.
     */
    val result = StateHolder<Pair<CharSequence, Int>>()

    /**
     * Validate data location of given directory preference.
     * @param pref data folder preference
     */
    fun validate(pref: PrefSetDirectory) {
        progress.setLoading(text = ResourceUtils.getString(R.string.file_manager_validating_data))

        val scope = scope()
        scope.launch {
            // check=true makes the DirectoryInfo constructor count the folder, so that blocking
            // work runs inside the launched coroutine, not in the caller.
            progress.setData(DirectoryInfo(pref, true))
        }
    }

    fun onMoved(pref: PrefSetDirectory, storage: StorageDirectory) {
        // The restore call comes first, so success is published only if it returns without
        // throwing.
        DataMover.startActionRestore(pref, storage)
        result.setData(
            Pair(ResourceUtils.getString(R.string.process_successful), 100))
    }

    /**
     * Start move of data for given preference and storage.
     * @param pref preference holding moved data
     * @param storageFrom storage used for the move
     */
    fun move(pref: PrefSetDirectory, storageFrom: StorageDirectory) {
        moveWith(pref) {
            DataMover.move(pref, storageFrom, this, it)
        }
    }

    /**
     * Start move of data for given preference.
     * @param pref preference holding moved data
     */
    fun move(pref: PrefSetDirectory) {
        moveWith(pref) {
            DataMover.move(pref, this, it)
        }
    }

    /**
     * Inside the callers' lambdas, this is the DataMoveModel and it is the MoveOperation built
     * below.
     */
    private fun moveWith(pref: PrefSetDirectory, action: (f: MoveOperation) -> Unit) {
        val logConfig = LogCategory.default
        // The debug line is formatted and logged only when the default category's minimum priority
        // is DEBUG or lower.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "startActionMove($pref)")
        }

        result.setLoading(data = Pair(ResourceUtils.getString(R.string.working), 0))

        val scope = scope()
        scope.launch {
            try {
                // A null sourcePath makes !! throw, and the catch below turns that into an error
                // result.
                val folderFrom = FileUtils.computeSize(File(pref.directory().sourcePath()!!))
                // The operation shares the result holder, so the move action can publish progress
                // through it.
                val data = MoveOperation(pref.directory(),
                    result, 0L, folderFrom)

                // do external operation
                val moveLogConfig = LogCategory.default
                if (moveLogConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(moveLogConfig, null), "startActionMove, do move")
                }
                action(data)
                // finish runs only when the action returns normally.
                data.finish()

            } catch (e: Exception) {
                val errorLogConfig = LogCategory.default
                if (errorLogConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(errorLogConfig, null), "startActionMove($pref, $action)")
                }

                Logger.instance().report(e) { extras ->
                    extras.put("pref", pref.getMediaItem())
                    extras.put("prefDirUri", pref.directory().uri().toString())
                    extras.put("prefDirAbs", pref.directory().sourcePath().toString())
                }

                result.setError(ErrorResult.create(12521, cause = e))
            }

        }
    }

    class DirectoryInfo(val item: PrefSetDirectory, check: Boolean = false) {

        val config = AppSettings.current()
        val isRating = config.ratingEnabled() && config.itemReceiver()
        val hasSearch = config.searchResultEnabled() && config.itemReceiver()

        val path = item.directory().sourcePath().orEmpty()
        /**
         * The size is counted only when check is true and the directory is available; otherwise it
         * is 0. runBlocking holds the constructing thread until the count returns.
         */
        val duration = if (check && item.directory().isAvailable()) {
            runBlocking {
                FolderSizes.count(item.directory(), arrayOf("_themes"))
            }
        } else {
            0L
        }
        /**
         * isReadable and isDirectory use the same test, so they always match.
         */
        val isReadable = PathUtils.exists(path) && PathUtils.isDirectory(path)
        val isWritable = PathUtils.exists(path) && PathUtils.canWrite(path)
        val isDirectory = PathUtils.exists(path) && PathUtils.isDirectory(path)
        val isFile = PathUtils.isFile(path) && PathUtils.canWrite(path)
    }

    companion object {
        @JvmField
        val FLAGS = StateHolder.SEARCH_RESULT or StateHolder.SEARCH_RESULT
    }

}
