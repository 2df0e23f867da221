package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public class SessionViewModel : ViewModelBase(), PositionListener {

    public companion object {

        private var pendingResultDefault: PlaybackConfig? = null
        private var pendingSourceDefault: PlaybackSource? = null

        /**
         * Sets the [PlaybackConfig] taken over by the next instance that is created
         */
        public fun setPendingResult(result: PlaybackConfig?) {
            pendingResultDefault = result
        }

        /**
         * Sets the [PlaybackSource] taken over by the next instance that is created
         */
        public fun setPendingSource(source: PlaybackSource?) {
            pendingSourceDefault = source
        }
    }

    private var lastUpdate: Long = 0

    private val stateFlow: ObservableState<PlaybackResult> = ObservableState()
    private val eventFlow: ObservableState<PositionDescription> = ObservableState()

    /**
     * Holds the [PlaybackResult] published by [read].
     */
    public fun stateFlow(): ObservableState<PlaybackResult> = stateFlow

    /**
     * Holds the [PositionDescription] updates reported while a source is processed.
     */
    public fun eventFlow(): ObservableState<PositionDescription> = eventFlow

    /**
     * The config handed over through [setPendingResult] when this instance was created.
     */
    public var currentResult: PlaybackConfig? = pendingResultDefault
        private set

    /**
     * The source handed over through [setPendingSource] when this instance was created.
     */
    public var currentSource: PlaybackSource?
        private set

    /**
     * The first call always publishes because lastUpdate starts at 0. Dropped updates are never
     * replayed.
     */
    private fun publishThrottled(state: PositionDescription) {
        val time = System.currentTimeMillis()
        // Skip updates that arrive within 250 ms of the last published one
        if ((time - lastUpdate) > 250) {
            lastUpdate = time
            eventFlow.loading(progress = state)
        }
    }

    override fun onProgress(state: PositionDescription) {
        publishThrottled(state)
    }

    override fun onPositionChanged(state: PositionDescription) {
        publishThrottled(state)
    }

    override fun onFinished(
        pts: PlaybackConfig.Listener,
        state: PositionDescription
    ) {
        // Not throttled, so the final state is published even right after a progress update.
        eventFlow.add(state)
    }

    public fun setForceFill(state: Boolean) {
        // Throws unless currentResult is set and stateFlow holds a LoadState.Success.
        currentResult!!.setFillMode(if (state) PlaybackConfig.Mode.FORCE_FILL else PlaybackConfig.Mode.WHEN_NOT_EXISTS)
        currentResult!!.setRgbPtsDesync((stateFlow.value!! as LoadState.Success<PlaybackResult>).data.rgbPtsDesync())
        launchSource(RefillPlaybackSource())
    }

    /**
     * Runs [ResultCode] on [currentResult] with [source], reporting to this instance
     */
    public fun launchSource(source: PlaybackSource) {
        eventFlow.loading()
        scope().launch {
            ResultCode.write(currentResult!!, source, this@SessionViewModel)
        }
    }

    /**
     * Applies the given settings to [currentResult] and starts processing again
     */
    public fun configure(
        align: Long,
        trim: Long,
        replayGain: Boolean,
        volume: Boolean,
        textures: PlaybackConfig.Options,
        verticalFlip: Boolean,
        forceFill: Boolean,
        rgbPtsDesync: Boolean
    ) {
        // Every setting is applied before launchSource, so the new run sees all of them. Throws if
        // currentResult is null.
        currentResult!!.setAlign(align)
        currentResult!!.setTrim(trim)
        currentResult!!.setReplayGain(replayGain)
        currentResult!!.setVolume(volume)
        currentResult!!.setVerticalFlip(verticalFlip)
        currentResult!!.setTextures(textures)
        currentResult!!.setFillMode(if (forceFill) PlaybackConfig.Mode.FORCE_FILL else PlaybackConfig.Mode.WHEN_NOT_EXISTS)
        currentResult!!.setRgbPtsDesync(rgbPtsDesync)
        launchSource(ConfiguredPlaybackSource())
    }

    /**
     * Runs after the currentResult initializer has read pendingResultDefault, so clearing it here
     * keeps the value. Each pending value goes to one instance; the next one gets null unless it
     * is set again.
     */
    init {
        pendingResultDefault = null
        currentSource = pendingSourceDefault
        pendingSourceDefault = null
    }

    /**
     * Publishes the result of [currentResult] to [stateFlow], or an error when there is none.
     */
    public fun read() {
        stateFlow.loading()
        CoroutineScope(btE.IconCompatParcelizer() + SupervisorJob()).launch {
            // ErrorResult(-1) is published when currentResult is null or result() returns null.
            currentResult?.result()?.let { stateFlow.add(it) }
               ?: stateFlow.error(ErrorResult(-1))
        }
    }
}
