package app
import o.AppSettings

import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Model class which contains all main functionality (execution of tasks).
 */
internal class MoveDataModel : ActionBase() {

    /**
     * State containing list of loaded items.
     */
    val listState = StateHolder<List<FileItem>>()

    /**
     * State containing information about current move task progress
     */
    val pairState = StateHolder<Pair<CharSequence, Int>>()

    /**
     * Currently stored description.
     */
    var description: MediaHolder.Description? = null

    init {
        // initial setup
        setup()
    }

    /**
     * Initialize items.
     */
    private fun setup() {
        // create initial state
        listState.setLoading(text = Res.getString(com.dradenia.locus.core.R.string.analyze))

        // prepare all items
        scope().launch {
            // The loading state set above stays visible for at least one second.
            delay(1000)

            // get list of all items
            val items = MediaHolder.items
            for (item in items) {
                item.prepare()
                item.finish()
            }

            // list loaded
            listState.setSuccess(items)
        }
    }

    /**
     * OnClick action to start move task.
     *
     * @param source source item
     * @param target target item
     */
    fun startActionMove(
        source: FileItem,
        target: FileItem,
        vec: Boolean,
        srtm: Boolean) {
        val logger = LogCategory.default
        // The level is checked first so the message string is only built when it will be printed.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "startActionMove($source, $target, vec: $vec, srtm: $srtm"
            )
        }
        pairState.setLoading(data = Pair(Res.getString(com.dradenia.locus.core.R.string.working), 0))

        // store prefs
        AppSettings.keyBusy.set(true)
        // Prefs are stored before the bound items are invalidated, so they redraw with the new
        // values.
        AppSettings.keySource.set(source.file.absolutePath)
        AppSettings.keyTarget.set(target.file.absolutePath)
        AppSettings.keyVec.set(vec)
        AppSettings.keySrtm.set(srtm)

        // notify bound items
        ItemBinder.dispatch { invalidate() }

        // run main logic task
        scope().launch {
            // Any exception from the storage check, size counting, move or sub-tasks skips the
            // remaining sub-tasks and finish(), and publishes an error state instead.
            try {
                // at first check the storage
                AppSettings.checkStorage()

                // count number of bytes in target folder
                val occupiedBytes = StorageUtils.getDirectorySize(File(target.file.absolutePath))

                // add size of source folder
                var neededBytes = StorageUtils.getDirectorySize(File(source.file.absolutePath)) + occupiedBytes

                // add bytes for additional tasks
                if (vec) {
                    // The total needed so far is source size plus what the target already holds,
                    // e.g. 3 GB + 2 GB = 5 GB. Vector data adds its computed size on top.
                    neededBytes += Prolog.compute(AppHolder.vectorDir().toFileRef())
                }
                if (srtm) {
                    neededBytes += Prolog.compute(AppHolder.srtmDir().toFileRef())
                }

                // start move process
                val moveTask = MoveTask(
                    FileRef(source.file),
                    pairState,
                    occupiedBytes,
                    neededBytes)
                // The main move runs before the sub-tasks, and all of them share one task, so
                // progress is counted against the same neededBytes.
                AppSettings.runMove(source, target, this@MoveDataModel, moveTask)

                // run possible sub-tasks
                if (vec) {
                    AppSettings.runSubtask(
                        AppHolder.vectorDir(),
                        this@MoveDataModel,
                        moveTask
                    )
                }
                if (srtm) {
                    AppSettings.runSubtask(
                        AppHolder.srtmDir(),
                        this@MoveDataModel,
                        moveTask
                    )
                }

                // finish task
                moveTask.finish()
            } catch (e: Exception) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        e,
                        LogFormatter.format(errorLogger, null),
                        "startActionMove($source, $target)"
                    )
                }

                // report exception
                ErrorReporter.current().report(e) {
                    put("source", source.file.absolutePath ?: "")
                    put("target", target.file.absolutePath ?: "")
                }

                // publish error state
                pairState.setError(DefaultCompositeHolder.create(12521, throwable = e))
            }

            // task has finished
            val resultLogger = LogCategory.default
            // This runs after both the success and the error path, so it logs whichever state was
            // published last.
            if (resultLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(resultLogger, null),
                    "startActionMove($source, $target), " +
                            "result: ${pairState.value}"
                )
            }

            // check task result
            ElementPath.schedule {
                // Only an error result clears the busy flag here; after a successful run it stays
                // set, as stored before the task started.
                if (pairState.value is ResultTypes.Error) {
                    AppSettings.keyBusy.set(false)
                }
            }
        }
    }
}
