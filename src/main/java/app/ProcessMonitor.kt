package app

/**
 * State of the application process.
 */
object ProcessMonitor {

    /**
     * State of the process.
     */
    enum class State {
        STARTING,
        READY;

        fun isReady(): Boolean = this == READY
    }

    /** Current state of the process. */
    @Volatile
    private var state = State.STARTING

    fun getState(): State = state

    fun setState(state: State) {
        this.state = state
    }
}
