package o;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Which kind of input device a motion event comes from, and how far its scroll wheel turned.
 */
public final class InputSources {

    private InputSources() {
    }

    /** The event comes from a mouse (its source, or the tool of pointer [pointerIndex]). */
    public static boolean isMouse(MotionEvent event, int pointerIndex) {
        return event.isFromSource(InputDevice.SOURCE_MOUSE)
                || event.getToolType(pointerIndex) == MotionEvent.TOOL_TYPE_MOUSE;
    }

    /** The event comes from a trackball. */
    public static boolean isTrackball(MotionEvent event, int pointerIndex) {
        return event.isFromSource(InputDevice.SOURCE_TRACKBALL);
    }

    /** The event comes from a touchpad. */
    public static boolean isTouchpad(MotionEvent event, int pointerIndex) {
        return event.isFromSource(InputDevice.SOURCE_TOUCHPAD);
    }

    /** Vertical scroll of the wheel: positive when turned up (away from the user). */
    public static float getScrollDelta(MotionEvent event) {
        return event.getAxisValue(MotionEvent.AXIS_VSCROLL);
    }
}
