package o

import android.os.Bundle
import com.dradenia.locus.core.R
import kotlinx.coroutines.launch
import app.Logger4

class MergeFromDirModel(bundle: Bundle) : ScopedModel() {
    /**
     * A missing "mergeRootFromPath" entry leaves the path empty instead of failing construction.
     */
    private val path = bundle.getString("mergeRootFromPath") ?: ""
    private val session = SessionManager.current()
    private val mergeState = ObservableValue<MergeFromDir?>()
    private val errorState = ObservableValue<Pair<CharSequence, Int>?>()
    private var currentMerge: MergeFromDir? = null

    fun session(): Session = session

    fun mergeStateValue(): ObservableValue<MergeFromDir?> = mergeState

    fun errorStateValue(): ObservableValue<Pair<CharSequence, Int>?> = errorState

    data class MergeFromDir(
        val dir: FileDir,
        val size: Long
    )

    /**
     * Check given source against the merge root path and publish the result, if it is not valid.
     *
     * @param source [ImportSource] to check
     */
    fun mergeFromDir(source: ImportSource) {
        val merge = FileMerger.merge(source, path, 21250)
        /**
         * Only an invalid merge result is published; a valid one returns without touching
         * mergeState.
         */
        if (merge.isValid()) return
        mergeState.setError(merge)
    }

    /**
     * Validate given directory that has required structure for merge operations.
     *
     * @param mergeRootDir root directory that will be used for import. It will be validated
     * if it contains valid data.
     */
    fun validateData(mergeRootDir: FileDir) {
        // show info to user
        mergeState.setLoading(text = ResText.getString(R.string.file_manager_validating_data))

        // call data processor
        scope().launch {
            // This either publishes an error or the validated MergeFromDir to mergeState.
            initializePathAccess(mergeRootDir)
        }
    }

    fun startAction(
        mergeDir: FileDir,
        mergeOptions: FileMerger.MergeOptions,
        mergeBackupEnabled: Boolean,
        mergePointsEnabled: Boolean
    ) {
        val logConfig = LogCategory.default
        // The check keeps the debug message from being built when DEBUG is filtered out.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "startAction($mergeDir, $mergeOptions)")
        }

        // Progress starts at 0 before any size is known, so the user sees the analyze step at
        // once.
        errorState.setLoading(data = Pair(ResText.getString(R.string.analyze), 0))

        scope().launch {
            doStartAction(mergeDir, mergeBackupEnabled, mergePointsEnabled, mergeOptions)
        }
    }

    private suspend fun doStartAction(
        mergeDir: FileDir,
        mergeBackupEnabled: Boolean,
        mergePointsEnabled: Boolean,
        mergeOptions: FileMerger.MergeOptions
    ) {
        try {

            // compute size for merge
            var mergeSize = DirectorySize.compute(mergeDir)
            // The total must include every location merged below, or progress would pass 100%.
            // Keep these flags in step with the mergeLocation calls.
            if (mergeBackupEnabled) {
                mergeSize += DirectorySize.compute(AppHolder.backupLocation()
                    .directory())
            }
            if (mergePointsEnabled) {
                mergeSize += DirectorySize.compute(AppHolder.pointsLocation().directory())
            }

            // initialize local progress holder
            val progress = MergeProgress(mergeDir, errorState, 0L, mergeSize)

            // merge data from imported location to application
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "startAction, do $mergeOptions")
            }
            val appDir = FileDir(AppPaths.rootDir)
            FileMerger.mergeDirs(mergeDir, appDir, mergeOptions, progress,
                ResText.getString(R.string.file_manager_merge_from)) {
                // Merging continues only while the model is not cleared, so leaving the screen
                // stops the copy.
                !isCleared()
            }

            // if required, merge also the backup location
            if (mergeBackupEnabled) {
                FileMerger.mergeLocation(AppHolder.backupLocation(), this, progress)
            }

            // if required, merge also the points location
            if (mergePointsEnabled) {
                FileMerger.mergeLocation(AppHolder.pointsLocation(), this, progress)
            }

            // finish action
            progress.finish()

        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "startAction($mergeDir, $mergeOptions)")
            }
            // Any failure is reported with the source path, then shown to the user as error 12521.
            ErrorReporter.getInstance().report(e) {
                it.put("mergeDir", mergeDir.path().orEmpty())
            }
            errorState.setError(ErrorResult.create(12521, cause = e))
        }
    }

    private suspend fun initializePathAccess(pathFrom: FileDir) {
        // compute size of the content, themes excluded
        val dirSize = DirectorySize.compute(pathFrom, arrayOf("_themes"))

        // if it's empty, there is nothing to merge
        if (dirSize == 0L) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                    "initializePathAccess($pathFrom), directory is empty")
            }
            mergeState.setError(ErrorResult(12526))
            return
        }

        // check for required folders - "data" and "maps"
        val firstChildren = pathFrom.listChildren()
        // Both "data" and "maps" must exist as directories; a plain file with either name does not
        // count.
        if (!hasChild(firstChildren, "data") || !hasChild(firstChildren, "maps")) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logConfig, null),
                    "initializePathAccess($pathFrom), missing required directories")
            }
            mergeState.setError(ErrorResult(12526))
            return
        }

        // ok, everything looks fine, create simple merger for user
        session.reset()
        currentMerge = MergeFromDir(pathFrom, dirSize)
        mergeState.setValue(currentMerge!!)
    }

    private fun hasChild(list: List<FileDir>, name: String): Boolean {
        return list.any {
            it.isDirectory() && StringMatcher.matches(it.name(), name)
        }
    }
}
