/*
 * Runs tap detection for a node that supports a click, and optionally a double click and a long
 * click, all while enabled. Before each detection run, the press data's center offset is rebuilt
 * from the x and y of the center of the node's size. Long-click and double-click handlers are
 * passed to TapGestures.detectTaps only when the node is enabled and the callback is set at that
 * moment. Press events go to handlePressInteraction and taps call the current onClick. update
 * swaps the callbacks and invalidates semantics when they change in a way that matters.
 */
package app

internal class CombinedClickNode(enabled: Boolean, duration: PressInteractionSource, onClick: () -> Unit, receiver: ClickableNodeBase.PressData, onDoubleClick: (() -> Unit)?, onLongClick: (() -> Unit)?) : ClickablePointerNode(enabled, duration, onClick, receiver) {
    private var onDoubleClick: (() -> Unit)?
    private var onLongClick: (() -> Unit)?

    override suspend fun handlePointerInput(scope: PointerScope) {
        val pressData = getPressState()
        val center = SizeMath.center(scope.getSize())
        pressData.setCenterOffset(OffsetMath.offset(PackedIntOffset.x(center), PackedIntOffset.y(center)))
        // Every handler only acts while the node is enabled.
        TapGestures.detectTaps(scope, if (isEnabled() && this.onLongClick != null) { _: PointerOffset ->
            val function0: (() -> Unit)? = onLongClick
            // The field is read again when the handler fires, so a callback replaced through
            // update during a gesture is the one called, and a cleared one is skipped.
            if (isEnabled() && function0 != null) {
                function0.invoke()
            }
        } else {
            // Null is passed when the node is disabled or has no long-click callback at the time
            // detection starts.
            null
        }, if (isEnabled() && this.onDoubleClick != null) { _: PointerOffset ->
            val function0: (() -> Unit)? = onDoubleClick
            if (isEnabled() && function0 != null) {
                function0.invoke()
            }
        } else {
            null
        }, { pressScope: PressScope, offset: PointerOffset ->
            if (isEnabled()) {
                handlePressInteraction(pressScope, offset)
            }
        }, { _: PointerOffset ->
            if (isEnabled()) {
                getOnClick().invoke()
            }
        })
    }

    fun update(enabled: Boolean, duration: PressInteractionSource, onClick: () -> Unit, onDoubleClick: (() -> Unit)?, onLongClick: (() -> Unit)?) {
        var semanticsChanged = false
        // Swapping onClick or duration never invalidates semantics by itself.
        setOnClick(onClick)
        setDuration(duration)
        if (isEnabled() != enabled) {
            semanticsChanged = true
            setEnabled(enabled)
        }
        // Only a switch between null and non-null counts. For example, old null and new set gives
        // true != false, so semantics change, while replacing one lambda with another does not.
        if ((this.onDoubleClick == null) != if (onDoubleClick == null) true else false) {
            semanticsChanged = true
        }
        this.onDoubleClick = onDoubleClick
        if ((this.onLongClick == null) != if (onLongClick == null) true else false) {
            semanticsChanged = true
        }
        this.onLongClick = onLongClick
        // Semantics are invalidated at most once, even if several of the checks above matched.
        if (semanticsChanged) {
            invalidateSemantics()
        }
    }

    init {
        this.onDoubleClick = onDoubleClick
        this.onLongClick = onLongClick
    }
}
