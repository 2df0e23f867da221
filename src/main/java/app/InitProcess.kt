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
                if (steps.all { it.run() }) State.FINISHED_OK else State.FINISHED_FAIL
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
