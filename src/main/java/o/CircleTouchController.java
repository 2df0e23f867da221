/*
 * Manages a touchable circle on a View. setCircle fixes the center, radius and square bounds. draw
 * paints a soft halo while pressed, then the bitmap scaled into the bounds, then the listener's
 * overlay. onTouchEvent tracks a press that starts inside the circle and reports a quick release
 * inside it as a tap. Each change of pressed state invalidates the view so the halo appears or
 * disappears. Until setCircle gives a positive radius, drawing and touch handling do nothing.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

public class CircleTouchController {
    private final View         view;
    private final Shape        shape;
    private final Listener     listener;
    private float              centerX;
    private float centerY;
    private float          radius;
    private RectF          bounds;
    private float          density;
    private boolean        pressed;
    private Bitmap         bitmap;

    public CircleTouchController(final View view, final Shape shape, final Listener listener) {
        this.view     = view;
        this.shape    = shape;
        this.listener = listener;

        centerX    = 0f;
        centerY    = 0f;
        radius     = 0f;
        pressed    = false;

        // Looked up reflectively; the cause of a failed invocation is rethrown unwrapped
        final float initialDensity;
        try {
            initialDensity = (Float) Class.forName("o.access$300").getMethod("read", float.class).invoke(null, 6.0F);
        } catch (Throwable e) {
            final Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        // The default halo width is whatever the reflective read returns for 6.0F; setDensity can
        // replace it later.
        density    = initialDensity;
    }

    public boolean isActive() {
        // bounds is assigned only in setCircle, so the controller stays inactive until that call,
        // and also while the radius is zero or negative.
        return (radius > 0 && null != bounds);
    }

    public float getCenterX() {
        return centerX;
    }
    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setCircle(final float centerX, final float centerY, final float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius  = radius;

        // The square enclosing the circle. For center (50,40) and radius 10 it is (40,30,60,50).
        // It serves as the bitmap destination and the overlay rectangle.
        this.bounds  = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDensity(final float density) {
        this.density = density;
    }

    public void draw(final Canvas canvas) {
        if (!isActive()) return;

        if (pressed) {
            // The halo reaches density past the radius. For radius 20 and density 6 it ends at 26,
            // staying opaque white to 23.4 and then fading to transparent.
            final float   totalRadius     = radius + density;
            final Shader  shader          = new RadialGradient(centerX, centerY, totalRadius, new int[] { 0xffffffff, 0xffffffff, 0x00000000 }, new float[] { 0.0f, 0.9f, 1.0f }, Shader.TileMode.CLAMP);
            final Paint   circleSelPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleSelPaint.setStyle(Paint.Style.FILL);
            circleSelPaint.setDither(true);
            circleSelPaint.setShader(shader);
            canvas.drawCircle(centerX, centerY, totalRadius, circleSelPaint);
        }

        if (null != bitmap) {
            // A null source rectangle draws the whole bitmap, stretched to fill bounds.
            canvas.drawBitmap(bitmap, null, bounds, PaintProvider.INSTANCE.getBitmapPaint());
        }

        // Runs on every active draw, after the halo and bitmap, so the overlay paints over them.
        listener.drawOverlay(canvas, bounds);
    }

    public boolean onTouchEvent(final MotionEvent event) {
        if (!isActive()) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInside(event)) {
                setPressed(true);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
                // The tap position is the release point. A release 480 ms after the press counts
                // as a tap, but one at 500 ms does not.
                if (isInside(event) && (event.getEventTime() - event.getDownTime()) < 500) {
                    // A tap is a press and release inside the circle within 500ms
                    listener.onTap(event.getX(), event.getY());
                }
                // Pressed is cleared even when the release is outside the circle or too slow, so
                // the halo always goes away on release.
                setPressed(false);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel clears the press without consuming the event.
            setPressed(false);
        }
        return false;
    }

    private void setPressed(final boolean pressed) {
        this.pressed = pressed;
        view.invalidate();
    }

    private boolean isInside(final MotionEvent event) {
        // Uses a strict comparison, so a point on the edge is outside. With center (0,0) and
        // radius 5, a touch at (3,4) is at distance 5 and misses.
        final double distance = Math.sqrt((centerX - event.getX()) * (centerX - event.getX()) + (centerY - event.getY()) * (centerY - event.getY()));
        return distance < radius;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    public enum Shape { CIRCLE }

    public interface Listener {
        void onTap(float eventX, float eventY);
        void drawOverlay(final Canvas canvas, final RectF bounds);
    }
}
