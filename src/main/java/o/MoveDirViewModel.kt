/*
 * Moves the storage root to a chosen directory in the background and reports progress or failure
 * through one state holder. startAction first sets a loading state. A coroutine in viewModelScope
 * then prepares the cache dir, gathers details about the move, runs the move with a MovePermission
 * monitor and starts that monitor. Any exception is logged, reported and turned into an error
 * state.
 */
package o

import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import kotlinx.coroutines.launch
import app.Logger4

class MoveDirViewModel : BackToSafety() {
    /**
     * Exposed read-only through state. The pair holds a message and an integer, and starts as the
     * analyze text with 0.
     */
    private val stateHolder = StateHolder<aVZ<CharSequence, Int>>()

    /**
     * State of the currently running action.
     */
    val state: StateHolder<aVZ<CharSequence, Int>>
        get() = stateHolder

    /**
     * Start move action.
     */
    fun startAction(indent: Indent) {
        // initial log
        val logger = LogCategory.default
        // Logs only when the category's minimum priority is at or below debug.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "startAction($indent)")
        }

        stateHolder.setLoading(data = aVZ(ResourceUtils.get(R.string.analyze), 0))

        viewModelScope.launch(btE.`MediaBrowserCompat$CustomActionResultReceiver`()) { // start logic
            try {
                // prepare cache dir
                ExternalCacheDir.prepare()

                // create indent for current root
                val baseIndent = Indent(AppContext.storage().rootFile!!)

                // get details about moved files
                val prolog = Prolog.prepare(baseIndent)

                val moveLogger = LogCategory.default
                if (moveLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(moveLogger, null), "startAction, do move")
                }

                // do move operation
                val progMonitor = MovePermission(baseIndent, state, 0L, prolog)

                // The final lambda returns true while isBusy() is false. The monitor is started
                // only after move returns.
                ExternalCacheDir.move(
                    baseIndent, indent, ExternalCacheDir.Mode.MOVE, progMonitor,
                    ResourceUtils.get(R.string.file_manager_move_root_to)
                ) { !isBusy() }

                // start monitor
                progMonitor.start()
            } catch (ex: Exception) {
                val errorLogger = LogCategory.default
                if (errorLogger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(ex, LogFormatter.format(errorLogger, null), "startAction($indent)")
                }

                // The report receives the target path, or an empty string when path() is null.
                ErrorReporter.instance().report(ex) { report ->
                    report.put("moveDir", indent.path() ?: "")
                }

                // set error
                val errorText = DefaultCompositeHolder.create(12521, error = ex)
                state.setError(errorText)
            }
        }
    }
}
