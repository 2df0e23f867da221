/*
 * Watches point and scale changes and decides when the geometry or baseline has moved enough to
 * signal onChanged through a Debouncer. The last accepted geometry, magnitude and baseline are the
 * reference for each comparison, and detach() stops listening.
 */
package o

class RequestScheduler(
    private val measureState: MeasureState,
    private val onChanged: () -> Unit
) {

    private var lastGeometry = measureState.geometrySource().geometry()
    private var lastValue = lastGeometry.magnitude()
    private var lastBaseline = measureState.viewState().baseline()
    private lateinit var debouncer: Debouncer<Unit>
    /**
     * Tolerance band: a ratio between 0.75 and 1 / 0.75 (about 1.33) counts as unchanged.
     */
    private var ratio = 0.75
    private var lastRequest = 0L
    private var delayMs = 500L

    fun setDelay(ms: Long) {
        delayMs = ms
        debouncer = Debouncer(delayMs) { onChanged() } // re-init
    }

    private val listener = object : SessionCallbacks {
        override fun onEnabledChanged(enabled: Boolean) {}
        override fun onActiveChanged(enabled: Boolean) {}

        override fun onPointChanged(point: TrackPoint, isAnimating: Boolean) {
            if (isAnimating) maybeRequest()
        }

        override fun onScaleChanged(userChange: Boolean, isZoomAnim: Boolean) {
            if (!measureState.controller().isBusy()) maybeRequest()
        }

        override fun onReset() {}
        override fun onMoveStarted() {}
        override fun onMoveFinished() {}
    }

    /**
     * Runs after listener is set, because initialisers and init blocks run in declaration order.
     */
    init {
        measureState.addListener(listener)
        debouncer = Debouncer(delayMs) { onChanged() }
    }

    fun detach() {
        measureState.removeListener(listener)
    }

    private fun maybeRequest() {
        val getValue = measureState.geometrySource().geometry()
        val gText = getValue.magnitude()
        val gRatio = gText / lastValue
        val f = DistanceChecker.checker.compare(getValue, lastGeometry) // geometry change
        val s = (f?.magnitude() ?: 0.0) / gText // geometry to getValue diff ratio
        val t = measureState.viewState().baseline() // current baseline
        val baseRatio = t / lastBaseline

        // skip while the old geometry still contains the new one and the baseline moved little
        if (lastGeometry.contains(getValue) && ratio <= baseRatio && baseRatio <= 1.0 / ratio) return
        // A magnitude of 120 against 100 gives 1.2, which is inside the band, so the change is
        // skipped if s is also inside it.
        if (gRatio in ratio..1 / ratio && s in ratio..1 / ratio) return

        // Only accepted changes move the reference values, so small drifts add up until they leave
        // the band.
        lastRequest = System.currentTimeMillis()
        lastGeometry = getValue
        lastValue = gText
        lastBaseline = t
        debouncer.trigger(Unit)
    }
}
