/*
 * Turns touch input into camera motion for a map view: single-finger drags pan the stored camera
 * position, while multi-touch gestures handled by the embedded listener zoom toward the map
 * center, rotate and tilt. The touch and gesture code only changes the fields position, rotation
 * and tilt. updateCamera then applies them to the renderer's camera, undoing the tilt and rotation
 * it applied last time, and reads the position back. setup must run first to place the camera
 * above the center. updateCamera must run before zooming or dragging, because it stores the map
 * center in tempVector and computes the scale that dragging divides by.
 */
package o;

import android.view.MotionEvent;
import app.Logger4;

public class MapGestureHandler {

    /**
     * Camera position in map units; moveBy pans it, onScale moves it toward the pivot, and
     * updateCamera overwrites it from the camera at the end of each call.
     */
    private final Vector3 position = new Vector3();
    private float tilt, rotation, scale, offsetX, offsetY; // offsetX and offsetY hold the tilt and rotation already applied to the camera

    // Temporary vector used to avoid creating new vectors every cycle
    private final Vector3 tempVector = new Vector3();

    /**
     * Keeps its own base values so that each gesture is applied relative to the value at its start
     * rather than added up event by event.
     */
    private final MapGestureListener gestureListener = new MapGestureListener() {

        // values saved at the start of a gesture
        float lastScale, lastRotation, lastTilt;

        @Override
        public void onGestureStart(MapGestureListener.Event det) {
            lastScale = det.scale;
        }

        @Override
        public boolean onScale(MapGestureListener.Event det) {
            // Ratio of the previous to the current gesture scale. For example, lastScale 1.0 and
            // det.scale 2.0 give 0.5, so a range of 1000 shrinks to 500 and the position moves 500
            // units toward the pivot.
            float dScale = lastScale / det.scale;

            // zoom into view - calculate distance to pivot point and clamp zooming
            if (Math.abs(1 - det.scale) > 0.01) {
                // tempVector holds the map center from the last updateCamera call, so this is the
                // distance to that pivot.
                final float range = position.distance(tempVector);
                float newRange = range * dScale;
                // The distance to the pivot is kept within 100..50000 however large or small the
                // pinch is.
                if (newRange < 100) {
                    newRange = 100;
                } else if (newRange > 50000) {
                    newRange = 50000;
                }
                // Unit direction from the position toward the pivot; a positive range difference
                // moves the camera closer along it and a negative one moves it farther away.
                Vector3 vec = tempVector.minus(position).normalize();
                vec.scale(range - newRange);
                position.add(vec);

                // Updated only when the step above ran, so while det.scale stays within 0.01 of 1
                // the earlier base value is kept.
                lastScale = det.scale;
            }

            return false;
        }

        @Override
        public boolean onRotate(MapGestureListener.Event det) {
            Logger4.d("MapCameraHandler", "onChangeRotate(" + det + "), rot:" + rotation);

            // While another mode is current, an angle above 20 in magnitude records the current
            // rotation as the base and returns true; smaller angles return false and change
            // nothing.
            if (getCurrentMode() != MapGestureListener.GestureMode.ROTATION) {
                if(Math.abs(det.angle) > 20) {
                    lastRotation = rotation;
                    return true;
                } else {
                    return false;
                }
            }
            // degrees to radians
            rotation = (float)(det.angle / 57.29577951308232) + lastRotation;
            return true;
        }

        @Override
        public boolean onMove(MapGestureListener.Event det) {
            Logger4.d("MapCameraHandler", "onChangeSlideY(" + det.getDeltaY() + "), rot:" + tilt);

            // Same entry rule as rotation: a vertical delta beyond SLOP records the current tilt
            // as the base, and anything smaller returns false.
            if (getCurrentMode() != MapGestureListener.GestureMode.SLIDE_Y) {
                if(Math.abs(det.getDeltaY()) > MapGestureListener.SLOP) {
                    lastTilt = tilt;
                    return true;
                } else {
                    return false;
                }
            }

            float yOff = det.getDeltaY();

            // Every 4 pixels of vertical movement add one degree. A delta of 40 adds 10 degrees,
            // about 0.1745 radians, to the tilt saved when the mode began.
            double pitch = yOff / 4 / 57.29577951308232 + lastTilt;
            // A pitch below 0.0349 radians snaps to 0 and one above 1.0472 is held at 1.0472, so
            // tilt stays within 0..1.0472.
            if (pitch < 0.03490658503988659) {
                tilt = 0;
            } else if (pitch > 1.0471975511965976) {
                tilt = (float) 1.0471976f;
            } else {
                tilt = (float) pitch;
            }

            return true;
        }
    };

    /**
     * Set only by a single-pointer ACTION_DOWN. A second pointer going down or up clears it, and
     * panning stays off until the next ACTION_DOWN supplies fresh lastX and lastY.
     */
    private boolean dragging = false;
    private float lastX = -1, lastY = -1;

    public boolean isActive() {
        return position != null && position.length() != 0;
    }

    public void setup(MapRenderer renderer, Vector3 center, float peerScale)
    {
        position.set(center);
        tilt = rotation = offsetX = offsetY = 0;

        CameraPose cam = renderer.getLayoutOwner().getCamera();
        int height = renderer.getHeight();

        // Since tan(atan(f/2)) is f/2, this sets z to height / peerScale / fov. If the camera
        // keeps that z, updateCamera later computes scale back as peerScale.
        position.z = (float) (height / peerScale / 2 /
                Math.tan((float) (2 * Math.atan(cam.getFieldOfView() / 2.0)) / 2.0));
    }

    public void updateCamera(MapRenderer renderer, Vector3 mapCenter)
    {
        CameraPose cam = renderer.getLayoutOwner().getCamera();
        int height = renderer.getHeight();

        cam.setPosition(position);
        // tempVector is also the zoom pivot that onScale reads, so refreshing it here keeps
        // zooming aimed at the current map center.
        tempVector.set(mapCenter);
        float baseZ = cam.getPosition().distance(tempVector);
        cam.moveCorner(1, baseZ);
        // The previous pitch and rotation are undone in reverse order before the current ones are
        // applied and recorded, so the camera does not collect the same rotation twice.
        cam.rotatePitch(-offsetX);
        cam.rotate(-offsetY);
        cam.rotate(rotation);
        offsetY = rotation;
        cam.rotatePitch(tilt);
        offsetX = tilt;
        cam.moveCorner(2, baseZ);

        // set to next cycle
        position.set(cam.getPosition());

        // check resulting scale from field of view
        float fovRad = (float) (Math.atan(cam.getFieldOfView() / 2.0) * 2.0);
        float widthInView = (float) (Math.tan(fovRad / 2.0) * 2.0 * position.z);
        // Pixels per map unit. A height of 1000 over a visible extent of 500 units gives 2, so a
        // 100-pixel drag pans 50 units.
        scale = (float) height / widthInView;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index bits so pointer down and up events match the plain
        // action constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        Logger4.v("MapCameraHandler", "onTouchEventP("+MotionEventFormatter.Companion.format(event)+")");

        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            dragging = false;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            dragging = false;
        }

        // process gestures
        gestureListener.processEvent(event, 0);
        // While the listener reports multi-touch, the single-finger panning below is skipped
        // entirely.
        if (gestureListener.isMultiTouch()) {
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            dragging = true;
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        if (action == MotionEvent.ACTION_UP) {
            dragging = false;
            lastX = lastY = -1;
            return true;
        }

        if (dragging && action == MotionEvent.ACTION_MOVE) {
            // move by the drag distance divided by the current scale
            moveBy((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        return false;
    }

    private void moveBy(float mx, float my) {
        // Rotates the screen delta by the current rotation; with rotation 0 this reduces to x -=
        // mx and y += my.
        position.x -= mx * Math.cos(rotation) - my * Math.sin(rotation);
        position.y += mx * Math.sin(rotation) + my * Math.cos(rotation);
    }
}
