package app

import android.view.MotionEvent

/**
 * State of touch at specific timestamp.
 *
 * @param changes List of active pointer changes at specific time.
 * @param source The original touch source if available.
 */
class TouchState(

		/**
		 * List of pointer changes related to event.
		 */
		val changes: List<PointerChange>,

		/**
		 * Input event.
		 */
		val source: TouchSource?
) {

    /**
     * Without a source, event is null, so buttons and metaState are 0 and state is derived from
     * changes.
     */
    constructor(changes: List<PointerChange>) : this(changes, null) {
    }

    /**
     * Associated motion event if available for backwards compatibility.
     */
    val event: MotionEvent?
        get() = source?.motionEvent()

    /**
     * Holds all the pressed buttons for this state.
     * This will be 0 if no buttons are pressed on the mouse.
     */
    val buttons: Int = ButtonStateUtils.normalize(event?.buttonState ?: 0)

    /**
     * The MetaState for the last state change.
     */
    private val metaState: Int = KeyModifiers.wrap(event?.metaState ?: 0)

    /**
     * The current [state] of the move.
     */
    var state: Int = computeAction()

    /**
     * Runs once at construction. A MotionEvent action takes precedence; only without one are the
     * changes inspected.
     */
    private fun computeAction(): Int {
        val action = event?.actionMasked
        if (action != null) {
            // Touch or HoverMove
            return when (action) {
                // An extra pointer going down counts as down, like the first one.
                MotionEvent.ACTION_POINTER_DOWN,
                MotionEvent.ACTION_DOWN -> {
                    TouchAction.down
                }
                MotionEvent.ACTION_UP -> {
                    TouchAction.up
                }
                // Reported as up even while other pointers stay down.
                MotionEvent.ACTION_POINTER_UP -> {
                    TouchAction.up
                }
                MotionEvent.ACTION_HOVER_MOVE,
                MotionEvent.ACTION_MOVE -> {
                    TouchAction.move
                }
                // Button presses and releases are not treated as down or up.
                MotionEvent.ACTION_BUTTON_PRESS -> {
                    TouchAction.other
                }
                MotionEvent.ACTION_BUTTON_RELEASE -> {
                    TouchAction.other
                }
                MotionEvent.ACTION_SCROLL -> {
                    TouchAction.scroll
                }
                MotionEvent.ACTION_HOVER_ENTER -> {
                    TouchAction.hoverEnter
                }
                MotionEvent.ACTION_HOVER_EXIT -> {
                    TouchAction.hoverExit
                }
                else -> {
                    TouchAction.other
                }
            }
        }

        // The first change that is up or down decides, in list order, and up is checked before
        // down. An empty list gives move.
        for (i in changes.indices) {
            val change = changes[i]
            if (change.isUp) {
                return TouchAction.up
            }
            if (change.isDown) {
                return TouchAction.down
            }
        }
        return TouchAction.move
    }
}
