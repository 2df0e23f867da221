package o

import android.view.MotionEvent

/**
 * Text of a touch event for the log: its action and the place of each of its pointers.
 */
class MotionEventFormatter {

    companion object {

        fun format(event: MotionEvent): String = buildString {
            append(MotionEvent.actionToString(event.action))
            for (i in 0 until event.pointerCount) {
                append(", [").append(event.getX(i)).append(", ").append(event.getY(i)).append(']')
            }
        }
    }
}
