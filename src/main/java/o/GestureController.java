package o;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds the touches of the map view to a gesture detector (taps, double taps, long presses,
 * scrolls and flings go to the listener). While switched off the touches are not fed, so no
 * gesture comes out of them.
 */
public class GestureController {

    private final GestureDetector detector;
    private boolean active = true;

    public GestureController(Context context, GestureDetector.SimpleOnGestureListener listener) {
        this.detector = new GestureDetector(context, listener);
    }

    /** Switch the detector on or off. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Give the touch to the detector; true if a gesture used it. */
    public boolean processTouch(MotionEvent event) {
        if (!this.active) {
            return false;
        }
        return this.detector.onTouchEvent(event);
    }
}
