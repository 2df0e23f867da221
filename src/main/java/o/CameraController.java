/*
 * Turns touch gestures into an orbit-style camera pose. One-finger drags change yaw and pitch in
 * radians, and pinches with two or more fingers change a zoom distance held by the nested
 * listener. handleTouch only updates these fields. apply must then push them to a CameraPose, and
 * it works incrementally by undoing the last applied values before applying the new ones.
 */
package o;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class CameraController {
    private float pitch;
    private float yaw;
    private boolean dragging;
    private float touchX, touchY;

    private float distance;

    // keeps the zoom distance between pinch gestures
    private final ScaleListener scaleListener;
    private final ScaleGestureDetector scaleDetector;

    // values last applied to the camera
    private float lastYaw;
    private float lastPitch;
    private float lastDistance;


    public CameraController( Context context ){
        this.scaleListener = new ScaleListener();
        this.scaleDetector = new ScaleGestureDetector( context, scaleListener );
        reset();
    }

    public void reset() {

        dragging = false;
        pitch = 0;
        lastPitch = 0;
        yaw = 0;
        lastYaw = 0;

        this.scaleListener.reset();
        // The distance is read back from the freshly reset listener, so both start at 25.
        distance = scaleListener.getDistance();
        lastDistance = distance;

        // will be populated as dragging is requested
        touchX = -1;
        touchY = -1;
    }

    public void reset(Location2 location) {
        reset();

        // Dividing by 57.29577951308232 converts degrees to radians, so a latitude of 45 gives a
        // pitch of about -0.785.
        pitch = -(float)(location.getLatitude() / 57.29577951308232);
        yaw = (float)(location.getLongitude() / 57.29577951308232);
    }

    public void apply( CameraPose camera ){
        // nothing changed since the last update
        if (pitch == lastPitch
                && yaw == lastYaw
                && distance == lastDistance)
            return;

        DebugLog.debug("EarthCameraHandler", "updateCamera()");

        // Camera changes are relative, so the previous pose is undone first, in reverse order of
        // how it was applied, before the new yaw, pitch and distance go on. Each last field must
        // match what the camera really received, or the view drifts.
        camera.moveCorner(1, lastDistance);

        camera.rotatePitch( -lastPitch );
        camera.rotateYaw( -lastYaw );
        camera.rotateYaw( yaw );
        lastYaw = yaw;

        camera.rotatePitch( pitch );
        lastPitch = pitch;
        camera.moveCorner(2, distance);
        lastDistance = distance;
    }

    public boolean handleTouch(MotionEvent event) {
        // Masking strips the pointer index so that multi-touch actions match the ACTION_
        // constants.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        if (action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            // stop dragging when another finger goes down or up
            dragging = false;
        }

        // two or more fingers: pinch zoom
        if (event.getPointerCount() >= 2) {
            // Pinch events return before the drag branch. Because dragging was cleared, the finger
            // left after a pinch does not rotate the view until all fingers lift and a new
            // ACTION_DOWN records fresh coordinates.
            scaleDetector.onTouchEvent(event);
            distance = scaleListener.getDistance();
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            dragging = true;
            touchX = event.getX();
            touchY = event.getY();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            dragging = false;
            touchX = -1;
            touchY = -1;
            return true;
        } else if (dragging
                && action == MotionEvent.ACTION_MOVE) {
            float prevTouchX = touchX;
            float prevTouchY = touchY;
            touchX = event.getX();
            touchY = event.getY();

            // 200 pixels equal one radian, with the sign inverted: dragging 100 px to the right
            // lowers yaw by 0.5.
            addYaw( -(touchX - prevTouchX) / 200f);
            addPitch( -(touchY - prevTouchY) / 200f);
            return true;
        }

        // Moves without an active drag, and other actions such as cancel, are left unhandled.
        return false;
    }

    private void addPitch( float deltaPitch){
        pitch += deltaPitch;

        // limit pitch to 85.5 degrees up or down
        if (pitch > 1.4922565f)
            pitch = 1.4922565f;
        if (pitch < -1.4922565f)
            pitch = -1.4922565f;
    }

    private void addYaw( float yawOffset){
        // update yaw
        yaw += yawOffset;
    }

    static class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float distance;
        private double lastSpan;

        private ScaleListener() {
            reset();
        }

        private void reset() {
            this.distance = 25f;
            this.lastSpan = 0;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currSpanX = detector.getCurrentSpanX();
            float currSpanY = detector.getCurrentSpanY();
            double currentSpan =
                    java.lang.Math.sqrt(currSpanX * currSpanX + currSpanY * currSpanY);

            // zoom distance shrinks as the fingers spread apart
            distance = (float) (distance * lastSpan / currentSpan);

            // Example: a distance of 25 with the span growing from 200 to 250 becomes 25*200/250 =
            // 20, and the result is then held within 10 to 50.
            if (distance < 10f) {
                distance = 10f;
            } else if (distance > 50f) {
                distance = 50f;
            }

            lastSpan = currentSpan;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            float currSpanX = detector.getCurrentSpanX();
            float currSpanY = detector.getCurrentSpanY();
            // Recording the starting span makes the first onScale compare against the fingers'
            // initial spread instead of a value left over from an earlier pinch.
            lastSpan = java.lang.Math.sqrt(currSpanX * currSpanX + currSpanY * currSpanY);
            return true;
        }

        public float getDistance() {
            return this.distance;
        }
    }
}
