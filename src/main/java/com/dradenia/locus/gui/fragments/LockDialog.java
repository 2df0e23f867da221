package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import o.BaseActivity;
import app.DialogBuilder;
import o.MapStyles;
import o.PaintStyles;
import app.Logger4;

/**
 * Dialog that locks the screen until the user drags the label into the circle.
 */
public class LockDialog extends DialogFragmentEx {

    private static final String TAG = LockDialog.class.getSimpleName();

    private BaseActivity activity;

    public LockDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws. The ticker thread uses it to stop
        // once the activity is finishing.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(activity, false);
        dialog.setTheme(R.style.Theme_Dradenia_App_Transparent);
        dialog.setContent(new LockView(getActivity()), true);
        CustomDialog result = dialog.build();

        WindowManager.LayoutParams ll = result.getWindow().getAttributes();
        // The system-error window type draws above other windows. Together with
        // FLAG_SHOW_WHEN_LOCKED, the lock shows over the keyguard.
        ll.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        ll.dimAmount = 0;
        ll.height = ll.width = 0;

        ll.gravity = Gravity.BOTTOM;
        result.getWindow().setAttributes(ll);
        // The mask 0xFFFFFF replaces every flag bit in that range, so only these two flags remain
        // set there. FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it.
        result.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                0xFFFFFF);
        result.setOwnerActivity(getActivity());
        // Back and outside touches cannot dismiss the dialog. Only dragging the label into the
        // circle does.
        setCancelable(false);
        return result;
    }

    /**
     * Draws a label box the user drags. Releasing it outside the circle snaps it back; reaching
     * within circleRadius of the centre dismisses the dialog.
     */
    class LockView extends View {

        private boolean dragging;
        private int circleSize;
        private int tickCount;

        private String text;

        private Paint backgroundPaint;
        private Paint textPaint;
        private Paint textShadowPaint;
        private Paint ringPaint;
        private Paint dotPaint;

        private RectF dragBounds;
        private RectF knobBounds;
        private Point touchPoint;
        private float circleRadius;
        private float trackRadius;

        public LockView(Context context) {
            super(context);
            initPaints();
        }

        /**
         * Init paints and bounds for drawing.
         */
        private void initPaints() {
            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // 150 dp is the largest ring radius of the drag animation. At density 2 this is
                // 300 px.
                circleSize = (int) (150 * dm.density);
                text = getContext().getString(R.string.drag_to_unlock);

                textPaint = new Paint();
                textPaint.setTextAlign(Paint.Align.CENTER);

                // Both paints copy the center alignment; the helpers then give them separate
                // colours but one size.
                textShadowPaint = new Paint(textPaint);
                PaintStyles.INSTANCE.applyTextOutline(textPaint, textShadowPaint, Color.RED, Color.WHITE);
                MapStyles.INSTANCE.setTextSizes(textPaint, textShadowPaint, 14);

                backgroundPaint = new Paint(textPaint);
                backgroundPaint.setColor(Color.argb(200, 30, 30, 30));

                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setColor(Color.DKGRAY);
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(dpToPx(3f));
                ringPaint.setShadowLayer(dpToPx(3f),
                        0,
                        0,
                        Color.BLUE);

                dotPaint = new Paint(ringPaint);
                dotPaint.setStrokeWidth(dpToPx(2f));
                dotPaint.setShadowLayer(dpToPx(2f),
                        0,
                        0,
                        Color.argb(150, 100, 100, 200));

                this.trackRadius = dpToPx(10f);

                //calculate the dimensions of the bounding box
                float textHeight = -textPaint.ascent() + textPaint.descent();
                // The int read here is halved to give the vertical centre. The box is tall rather
                // than wide because the label is drawn rotated: its height comes from the text
                // width and its width from the text height.
                float centerY = Class.forName("o.\u028b\u01c3").getField("\u0131").getInt(null) / 2.0f;
                // At density 2: trackRadius = 20 px, left = 20 - 10 = 10, right = 20 + textHeight
                // + 16.
                float left = this.trackRadius - dpToPx(5f);
                float top = centerY - textPaint.measureText(text) / 2.0f - dpToPx(8f);
                float right = this.trackRadius + textHeight + dpToPx(8f);
                float bottom = centerY + textPaint.measureText(text) / 2.0f + dpToPx(5f);

                dragBounds = new RectF(left, top, right, bottom);

                // The knob moves as a separate copy, so dragBounds can restore the start position.
                knobBounds = new RectF(dragBounds);

                dragging = false;
                touchPoint = new Point();

                circleRadius = dpToPx(35f);
            } catch (Throwable e) {
                // Reflection exceptions are rethrown unchanged without being declared.
                throw rethrow(e);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            try {
                super.draw(canvas);
                if (dragging) {
                    // Integer division here drops the half pixel for odd sizes, unlike the float
                    // centre in initPaints.
                    float x = Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null) / 2, y = Class.forName("o.\u028b\u01c3").getField("\u0131").getInt(null) / 2;
                    canvas.drawCircle(x, y, circleRadius, ringPaint);
                    for (int i = 0; i < 3; i++) {
                        // Three rings a third apart, shrinking as tickCount grows. With circleSize
                        // 300 and tickCount 50, the radii are 250, 350 → 50, and 450 → 150.
                        int bubblePos = (circleSize - tickCount % circleSize) + i * circleSize / 3;
                        if (bubblePos > circleSize) {
                            bubblePos -= circleSize;
                        } else if (bubblePos < 0) {
                            bubblePos += circleSize;
                        }
                        canvas.drawCircle(x, y, bubblePos, dotPaint);
                    }
                }

                // The angle from the knob centre to the view centre turns the box to point at the
                // centre. The extra -90 then runs the text along the box's long side.
                double radian = Math.atan2(Class.forName("o.\u028b\u01c3").getField("\u0131").getInt(null) / 2.0 - knobBounds.centerY(),
                        Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null) / 2.0 - knobBounds.centerX());
                float degrees = (float) ((radian * 180) / Math.PI);
                canvas.save();
                canvas.rotate(degrees, knobBounds.centerX(), knobBounds.centerY());
                canvas.drawRoundRect(knobBounds, dpToPx(3f), dpToPx(3f), backgroundPaint);
                canvas.rotate(-90, knobBounds.centerX(), knobBounds.centerY());
                // The shadow is drawn first so the text sits on top, shifted 5 dp down toward the
                // box centre.
                canvas.drawText(text, knobBounds.centerX(),
                        knobBounds.centerY() + dpToPx(5f), textShadowPaint);
                canvas.drawText(text, knobBounds.centerX(),
                        knobBounds.centerY() + dpToPx(5f), textPaint);
                canvas.restore();
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag starts only when the press lands inside the knob. Each drag starts
                    // its own ticker thread.
                    if (knobBounds.contains(event.getX(), event.getY())) {
                        touchPoint.x = (int)event.getX();
                        touchPoint.y = (int)event.getY();
                        dragging = true;
                        tickCount = 0;
                        new Thread(tickerRunnable).start();
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!dragging) {
                        return super.onTouchEvent(event);
                    }
                    // Deltas come from the previous touch point, so the knob follows the finger
                    // step by step. Coordinates are truncated to int.
                    int deltaX = (int)event.getX() - touchPoint.x;
                    int deltaY = (int)event.getY() - touchPoint.y;
                    knobBounds.offset(deltaX, deltaY);
                    touchPoint.x = (int)event.getX();
                    touchPoint.y = (int)event.getY();

                    //calculate the distance between the knob and the centre of the view
                    double distance = Math.sqrt(
                            Math.pow(Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null) / 2 - touchPoint.x, 2) +
                                    Math.pow(Class.forName("o.\u028b\u01c3").getField("\u0131").getInt(null) / 2 - touchPoint.y, 2));

                    if (distance < circleRadius) {
                        //if the user drags the knob into the circle then the lock is closed
                        dismissAllowingStateLoss();
                        return true;
                    } else {
                        invalidate();
                        return true;
                    }
                } else {
                    // Up, cancel and any other action reset the knob and stop the drag, which also
                    // ends the ticker loop.
                    knobBounds = new RectF(dragBounds);
                    dragging = false;
                    invalidate();
                }
                return super.onTouchEvent(event);
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        /**
         * Convert value in dp to pixels.
         */
        private float dpToPx(float value) throws Throwable {
            try {
                // A failure inside the reflected method comes back as InvocationTargetException.
                // Its cause is thrown instead, so callers see the original exception.
                return (Float) Class.forName("o.\u028b\u01c3").getMethod("\u01c3", float.class)
                        .invoke(null, value);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        }

        /**
         * Rethrow any throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The generic cast is erased, so a checked Throwable passes through unwrapped. The
            // return type lets callers write "throw rethrow(e)".
            throw (T) thrown;
        }

        private final Runnable tickerRunnable = new Runnable() {

            @Override
            public void run() {
                // One tick and one redraw every 15 ms, about 66 per second. With a 300 px
                // circleSize, the rings cycle roughly every 4.5 s.
                while (dragging &&
                        activity != null &&
                        !activity.isFinishing()) {
                    try {
                        Thread.sleep(15);
                        tickCount++;
                    } catch (Exception e) {
                        // An interrupted sleep is only logged, and the loop continues.
                        Logger4.e(e, "LockScreenView", "");
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }
        };
    }
}
