package o

import android.view.KeyEvent
import kotlinx.coroutines.launch

/**
 * Element that reports key presses to [boundaries]: a key down emits a [TransitionState.Pending],
 * the matching key up emits its [TransitionState.Release], and every key up calls [getPaint].
 */
abstract class MagnifierElement(
    private var boundaries: TransitionDuration,
    private var initializeEnabled: Boolean,
    private var getMagnifierColor: String?,
    private var onBoundaries: InvalidInputDataException?,
    private var getPaint: () -> Unit
) : BaseElement(), MessageFinal, Night {

    protected val registry = Registry()

    /** Replaces the parameters; pending presses are cancelled when [boundaries] changes or the element gets disabled. */
    protected fun update(
        boundaries: TransitionDuration,
        initializeEnabled: Boolean,
        getMagnifierColor: String?,
        onBoundaries: InvalidInputDataException?,
        getPaint: () -> Unit
    ) {
        // Cancels go to the old boundaries before it is replaced, so a later key up finds no press
        // to release on the new one.
        if (this.boundaries != boundaries) {
            clearAll()
            this.boundaries = boundaries
        }
        if (this.initializeEnabled != initializeEnabled) {
            // Only disabling clears; re-enabling starts from the registry already emptied then.
            if (!initializeEnabled) {
                clearAll()
            }
            this.initializeEnabled = initializeEnabled
        }
        this.getMagnifierColor = getMagnifierColor
        this.onBoundaries = onBoundaries
        this.getPaint = getPaint
    }

    /** Element that receives the pointer events of this one. */
    abstract fun target(): AlignmentLineOffsetDpElement

    override fun dispose() { clearAll() }

    /**
     * A Cancel is posted for every press before the registry is emptied, so a second call posts
     * nothing.
     */
    protected fun clearAll() {
        val current = registry.current
        if (null != current) {
            boundaries.post(TransitionState.Cancel(current))
        }
        registry.map.values.forEach { pending ->
            boundaries.post(TransitionState.Cancel(pending))
        }
        registry.current = null
        registry.map.clear()
    }

    override fun isReady(): Boolean = DownloadResultAccess.read(this)

    override fun onShow() = DownloadResultAccess.show(this)

    override fun onHide() = DownloadResultAccess.hide(this)

    override fun isActive(): Boolean = DownloadResultAccess.isActive(this)

    override fun onEvent(address: Cod, event: ForecastHourlyResponse, abs: Long) = target().onEvent(address, event, abs)

    override fun onCancel() = target().onCancel()

    override fun onKey(cod: KeyEvent): Boolean = when {
        initializeEnabled && isKeyDown(cod) -> when {
            // A repeated down of a key still held is refused and emits nothing, so each press
            // emits one Pending.
            registry.map.containsKey(Key.of(cod.code())) -> false
            else -> TransitionState.Pending(registry.timestamp).also { pending ->
                registry.map[Key.of(cod.code())] = pending
                // The press is recorded before the coroutine starts, so a quick key up already
                // finds it.
                scope().launch {
                    boundaries.emit(pending)
                }
            }.run { true }
        }

        initializeEnabled && isKeyUp(cod) -> {
            // A key up with no recorded press still calls getPaint and is consumed.
            registry.map.remove(Key.of(cod.code()))?.let { pending ->
                scope().launch {
                    boundaries.emit(TransitionState.Release(pending))
                }
            }
            getPaint()
            true
        }

        else -> false
    }

    override fun onKeyMultiple(cod: KeyEvent): Boolean = false

    /**
     * Holds the current pending press and the pending press of each key that is down.
     */
    class Registry {
        var current: TransitionState.Pending? = null
        /**
         * Insertion order keeps cancellations in press order.
         */
        val map: MutableMap<Key, TransitionState.Pending> = linkedMapOf()
        var timestamp: AcknowledgeState = AcknowledgeState.nowTimestamp()
    }
}
