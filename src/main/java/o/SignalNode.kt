/*
 * Holds at most one pending Signal for a Source. In main mode, an enter key launches a coroutine
 * that emits a new Signal, and an escape key launches one that emits a SignalWrapper around the
 * held Signal and then clears it. Swapping the source, reset and dispose all release the held
 * Signal without suspending. Enabled, start, stop and running calls go to DownloadResults.
 */
package o

import kotlinx.coroutines.launch

class SignalNode(
    private var source: Source
) : ModifierNodeElement(), EventHandler {

    private var signal: Signal? = null

    fun setSource(newSource: Source) {
        // cancelSignal runs before the assignment, so the held Signal is released to the source
        // that received it; an equal source keeps it.
        if (source != newSource) {
            cancelSignal()
            source = newSource
        }
    }

    override fun onEvent(
        event: KeyInput,
        mode: Mode,
        timestamp: Long
    ) {
        if (mode == Mode.Main) {
            val state = event.state()
            if (Keys.matches(state, Keys.enterKey())) {
                coroutineScope.launch {
                    awaitSignal()
                }
            } else {
                if (Keys.matches(state, Keys.escKey())) {
                    coroutineScope.launch {
                        releaseSignal()
                    }
                }
            }
        }
    }

    override fun onReset() {
        cancelSignal()
    }

    override fun onDispose() {
        cancelSignal()
    }

    suspend fun awaitSignal() {
        // While a Signal is held, a further enter does nothing until escape or cancel clears it.
        if (signal == null) {
            val signal = Signal()
            source.collect(signal)
            this.signal = signal
        }
    }

    suspend fun releaseSignal() {
        val current = signal
        if (current != null) {
            source.collect(SignalWrapper(current))
            signal = null
        }
    }

    // Non-suspending release of a pending signal
    fun cancelSignal() {
        val current = signal
        if (current != null) {
            source.tryCollect(SignalWrapper(current))
            signal = null
        }
    }

    override fun isEnabled(): Boolean {
        return DownloadResults.check(this)
    }

    override fun onStop() {
        DownloadResults.stop(this)
    }

    override fun onStart() {
        DownloadResults.start(this)
    }

    override fun isRunning(): Boolean {
        return DownloadResults.isRunning(this)
    }
}
