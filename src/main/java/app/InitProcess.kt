package app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.Executors

/**
 * Secondary initialization of the application: its steps run once, one after another, on a
 * background thread.
 *
 * @param steps steps of the initialization
 */
open class InitProcess(private val steps: List<Step> = emptyList()) {

    /**
     * State of the process.
     */
    enum class State {
        NO_STATE,
        RUNNING,
        FINISHED_OK,
        FINISHED_FAIL
    }

    /**
     * One step of the initialization.
     */
    fun interface Step {
        /**
         * Run the step.
         * @return `true` if the step succeeded
         */
        fun run(): Boolean
    }

    // current state
    private val state = MutableStateFlow(State.NO_STATE)

    /** State of the process as a flow. */
    val stateFlow: StateFlow<State> get() = state

    fun state(): StateFlow<State> = stateFlow

    /**
     * Listener of the progress of the process.
     */
    interface Listener {
        fun onProgress(update: o.ProgressUpdate)
        fun onMessage(text: CharSequence, diff: Int)
    }

    /**
     * Progress of the process: the share of steps done, told to the listeners after each step.
     */
    class ProgressHandler {
        private val listeners = java.util.concurrent.CopyOnWriteArrayList<Listener>()

        @Volatile
        private var progress = 0f

        fun addListener(listener: Listener) {
            listeners.add(listener)
        }

        /** Progress in percent. */
        fun progress(): Float = progress

        internal fun update(update: o.ProgressUpdate) {
            progress = update.progress
            listeners.forEach { it.onProgress(update) }
        }
    }

    private val progressHandler = ProgressHandler()

    fun progressHandler(): ProgressHandler? = progressHandler

    /** Error that ended the process, if any. */
    var error: Throwable? = null
        private set

    /**
     * Current state of the process.
     */
    fun getState(): State = state.value

    /**
     * Holds the dialog that shows the process (InitializeDialog) while it is started.
     */
    class DialogHandler {

        /** The attached dialog, `null` if none. */
        @Volatile
        var dialog: com.dradenia.locus.core.initialize.InitializeDialog? = null
            private set

        fun attachDialog(dialog: com.dradenia.locus.core.initialize.InitializeDialog) {
            this.dialog = dialog
        }

        fun detachDialog() {
            dialog = null
        }
    }

    private val dialogHandler = DialogHandler()

    /** Handler of the dialog that shows the process. */
    fun getDialogHandler(): DialogHandler? = dialogHandler

    /**
     * Result of a failed process, `null` while it did not fail.
     */
    fun getResult(): o.ErrorResult? =
        if (state.value == State.FINISHED_FAIL) {
            o.ErrorResult.create(message = error?.message ?: "", cause = error)
        } else {
            null
        }

    /**
     * The dialog is needed while the process runs.
     */
    fun isDialogNeeded(): Boolean = state.value == State.RUNNING

    /**
     * Start the process. Only a process that was not started yet starts.
     */
    @Synchronized
    fun start() {
        if (state.value != State.NO_STATE) {
            return
        }
        state.value = State.RUNNING
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            state.value = try {
                if (steps.withIndex().all { (i, step) ->
                        step.run().also { progressHandler.update(o.ProgressUpdate((i + 1) * 100f / steps.size)) }
                    }) State.FINISHED_OK else State.FINISHED_FAIL
            } catch (e: Exception) {
                error = e
                State.FINISHED_FAIL
            }
            onFinished(state.value)
        }
        executor.shutdown()
    }

    /**
     * Called on the background thread once the process finished.
     */
    protected open fun onFinished(state: State) {}
}
