/*
 * Builds a comma-separated log of progress markers, values and entries; when the model is cleared
 * it optionally shows the exit dialog, then saves the log.
 */
package o

class RestartViewModel : SafetyViewModel() {

    var enabled = true
    var ready = false
    private var restartAfterClose = false

    private var logBuffer = ""

    fun setRestartAfterClose(restartAfterClose: Boolean) {
        this.restartAfterClose = restartAfterClose
    }

    override fun onCleared() {
        val dl = DebugLog.get()
        if (dl.isDebug) {
            dl.debug("onCleared(), restartAfterClose: $restartAfterClose")
        }

        super.onCleared()

        // The dialog appears only if setRestartAfterClose(true) was called before clearing.
        if (restartAfterClose) {
            ExitDialogFragment.show(AppContext.current() as DragEnd, 4)
        }

        ProgressLog.save(logBuffer)
    }

    fun logValue(value: Long) {
        append(java.lang.Long.toString(value))
    }

    fun logEntry(entry: ProgressLog.Entry) {
        append(entry.text())
    }

    fun logSuccess() {
        append("S")
    }

    fun logError(it: Int) {
        append("ER$it")
    }

    fun logBusy() {
        append("B")
    }

    fun logBusyClosed() {
        append("BC")
    }

    /**
     * A comma is added only when the buffer is not blank, so logSuccess then logError(3) gives
     * "S,ER3".
     */
    private fun append(value: String) {
        if (!StringUtils.isBlank(logBuffer)) {
            logBuffer += ","
        }
        logBuffer += value
    }
}
