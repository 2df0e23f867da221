package o

/**
 * State of a start page's work: running with a progress, done, or ended with an error.
 */
sealed class PageState {

    /** Work runs; [progress] in percent, [text] says what is done. */
    class Progress(val progress: Int = 0, val text: String = "") : PageState()

    /** Work is done with [result]. */
    class Done(val result: Any?) : PageState()

    /** Work ended with [error]. */
    class Error(private val error: ErrorResult) : PageState() {
        fun error(): ErrorResult = error
    }
}
