/*
 * Shows a popup with a vertical slider for picking a map zoom level between the camera's minimum
 * and maximum scale. The constructor turns the camera's min, max and current scale into integer
 * levels and labels through ZoomValue, and these shared fields drive both inner views. ZoomPopup
 * places a LabelView beside a VerticalSeekBar. The bar hands its thumb radius to the label, so
 * both map levels onto the same vertical span. Moving the bar schedules a debounced call that
 * turns minValue plus progress back into a camera scale and applies it.
 */
package o;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dradenia.locus.core.R;

import java.util.Timer;
import java.util.TimerTask;
import app.Logger4;

public class ZoomSlider {

    /**
     * This stays null when no map is loaded, which turns show into a logged no-op.
     */
    private MapLayer mapLayer;
    private String currentLabel;
    private String minLabel, maxLabel;
    /**
     * The seek bar works in offsets from minValue, so progress 0 means minValue.
     */
    private int currentValue, minValue, maxValue;

    public ZoomSlider(MapContent measureState) {
        // check if layer is available
        MapLayer layer = measureState.currentMap();
        // Without a layer, all levels stay 0 and the labels stay null; show refuses to open the
        // popup then, so LabelView never reads those labels.
        if (layer != null) {
            mapLayer = layer;

            // initialize values for current zoom setting
            ZoomValue zv = new ZoomValue(measureState.camera()
                    .getMinScale());
            minValue = zv.getLevel();
            minLabel = zv.format(false);

            zv = new ZoomValue(measureState.camera()
                    .getMaxScale());
            maxValue = zv.getLevel();
            maxLabel = zv.format(false);

            zv = new ZoomValue(measureState.camera()
                    .getScale());
            currentValue = zv.getLevel();
            currentLabel = zv.format(false);
        }
    }

    public void show(View anchor, int x) {
        // check layer
        if (mapLayer == null) {
            Logger4.d("FastZoomSlider", "show(" + anchor + ", " + x + "), layer is not ready");
            return;
        }

        // create popup view
        ZoomPopup zp = new ZoomPopup(ContextHolder.INSTANCE.getContext(), anchor);
        zp.showAsDropDown(anchor, x - (zp.getWidth() / 2), 0);
    }

    class LabelView extends View {
        private Paint textPaint;
        private Paint outlinePaint;
        private Paint linePaint;
        private Paint markerPaint;
        private Path markerPath;
        private float startOffset;
        public LabelView(Context context) {
            super(context);
            setUp();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (currentValue < 0) {
                return;
            }

            // compute text height
            Rect bounds = new Rect();
            textPaint.getTextBounds(currentLabel, 0, currentLabel.length(), bounds);
            // This is half the current label's height; adding it to each baseline centres a label
            // on its level's y, and every label reuses this one height.
            float hTrans = bounds.height() / 2f;

            // draw min value
            textPaint.setColor(Color.BLACK);
            // Min and max labels appear only when the range spans more than three levels (2 to 6,
            // but not 2 to 5). Each is skipped when it equals the current level, so it cannot
            // overlap the red current label.
            if (Math.abs(minValue - maxValue) > 3) {
                if (minValue != currentValue) {
                    canvas.save();
                    // Right-aligned text ends two thirds across the view: a width of 90 gives (90
                    // << 1) / 3 = 60.
                    canvas.translate((getWidth() << 1) / 3, valueToY(minValue));
                    // The white stroke is drawn first so the filled text covers it, leaving an
                    // outline.
                    canvas.drawText(minLabel, 0, hTrans, outlinePaint);
                    canvas.drawText(minLabel, 0, hTrans, textPaint);
                    canvas.restore();
                }

                // draw max value
                if (maxValue != currentValue) {
                    canvas.save();
                    canvas.translate((getWidth() << 1) / 3, valueToY(maxValue));
                    canvas.drawText(maxLabel, 0, hTrans, outlinePaint);
                    canvas.drawText(maxLabel, 0, hTrans, textPaint);
                    canvas.restore();
                }
            }

            // draw current value
            textPaint.setColor(ResourceHelper.getColor(R.color.red_dark));
            canvas.save();
            canvas.translate((getWidth() << 1) / 3, valueToY(currentValue));
            canvas.drawText(currentLabel, 0, hTrans, outlinePaint);
            canvas.drawText(currentLabel, 0, hTrans, textPaint);
            // The marker is filled white, then stroked red, at the same origin as the current
            // label.
            canvas.drawPath(markerPath, markerPaint);
            canvas.drawPath(markerPath, linePaint);
            canvas.restore();
        }

        public void setStartValues(float startOffset) {
            this.startOffset = startOffset;
        }

        // maps a value to its vertical position along the bar
        private float valueToY(int speed) {
            float ratio = (getHeight() - (2f * startOffset)) / (maxValue - minValue);
            return getHeight() - startOffset - ((speed - minValue) * ratio);
        }

        private void setUp() {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(access$300.read(12f));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // The copy is made after size, typeface and alignment are set, so both paints lay text
            // out identically.
            outlinePaint = new Paint(textPaint);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            outlinePaint.setColor(Color.WHITE);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(access$300.read(2f));

            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(ResourceHelper.getColor(R.color.red_dark));
            linePaint.setStrokeWidth(access$300.read(1f));

            markerPaint = new Paint(linePaint);
            markerPaint.setColor(Color.WHITE);
            markerPaint.setStrokeWidth(access$300.read(2));

            // These three points form an open chevron to the right of the origin, with its tip on
            // the label's centre line.
            markerPath = new Path();
            markerPath.moveTo(access$300.read(3f), access$300.read(-2f));
            markerPath.lineTo(access$300.read(7f), 0);
            markerPath.lineTo(access$300.read(3f), access$300.read(2f));
        }
    }

    /**
     * A SeekBar measured and drawn rotated, so progress rises from bottom to top.
     */
    class VerticalSeekBar extends SeekBar {
        private float thumbRadius = 0f;
        private Paint guidePaint;
        private LabelView labelView;
        private Timer timer;

        public VerticalSeekBar(Context context) {
            super(context);
        }

        public void setBasics(LabelView labelView) {
            // specify data holders
            this.labelView = labelView;
            // A timer is created and cancelled at once, so the first onProgressChanged has a timer
            // to cancel.
            this.timer = new Timer();
            this.timer.cancel();

            // set up progress
            setMax((maxValue - minValue));
            // Example: levels 2 to 18 with current level 7 give max 16 and progress 5.
            setProgress(currentValue - minValue);

            // set thumb drawable
            Drawable thumb = ResourceUtils.INSTANCE.getDrawable(R.drawable.var_seek_thumb_normal_holo);
            thumbRadius = thumb.getIntrinsicWidth() / 2f;
            setThumb(thumb);
            // Passing the thumb radius as the label's inset lines the label positions up with the
            // thumb's travel.
            labelView.setStartValues(thumbRadius);

            // add listener
            setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress,
                        boolean fromUser) {
                    // This is a debounce: each change cancels the pending timer and schedules a
                    // new one, so only a change followed by 250 ms of quiet reaches applyScale.
                    timer.cancel();
                    final Timer t = new Timer();
                    timer = t;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's background thread, using the progress
                            // captured from this change.
                            ZoomValue zv = ZoomValue.Companion
                                    .ofLevel(minValue + progress);
                            AppContext.getZoomHandler()
                                    .applyScale(zv.getCameraScale());
                            // Cancelling its own timer after the single run lets that timer's
                            // thread end.
                            t.cancel();
                        }
                    }, 250);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // width and height are swapped for the vertical orientation
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(h, w, oldh, oldw);
        }

        @Override
        protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            // The base measure ran with the specs swapped, so its result is swapped back: 250 by
            // 64 becomes 64 by 250.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // get guide paint
            if (guidePaint == null) {
                guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                guidePaint.setColor(Color.LTGRAY);
                guidePaint.setStyle(Paint.Style.STROKE);
                guidePaint.setStrokeWidth(access$300.read(2f));
            }

            // draw guide line
            canvas.drawLine(getWidth() / 2f, thumbRadius,
                    getWidth() / 2f, getHeight() - thumbRadius, guidePaint);

            // draw rotated bar
            canvas.save();
            // Translating by -height and then rotating by -90 maps the base bar's left-to-right
            // drawing onto bottom-to-top: x 0 lands at the bottom, x equal to the height at the
            // top.
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
            super.onDraw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // The touch y is inverted: max 16, height 200 and y 50 give 16 - 4 = 12. The
                    // top gives max and the bottom gives 0, and ProgressBar clamps values past
                    // either end.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    break;
            }
            // While enabled, every event is consumed, including unlisted actions such as cancel.
            return true;
        }

        @Override
        public synchronized void setProgress(int progress) {
            super.setProgress(progress);
            // Re-running the size callback, which swaps again, makes the base bar redo its layout
            // for the new progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    class ZoomPopup extends PopupWindow {
        ZoomPopup(Context context, View anchor) {
            // popup values
            super(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, (int) access$300.read(250f));

            // basics
            setBackgroundDrawable(ResourceUtils.INSTANCE.getDrawable(R.drawable.var_bg_dark));
            setTouchable(true);
            setFocusable(true);
            // Outside touches must be enabled for ACTION_OUTSIDE to reach the interceptor, which
            // dismisses the popup; other events pass through unconsumed.
            setOutsideTouchable(true);
            setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // create layout
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            // add label view
            LabelView labelView = new LabelView(context);
            // The label and bar both fill the popup height, so their vertical ranges match.
            mainLayout.addView(labelView, (int) access$300.read(36f),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // add vertical seek bar
            VerticalSeekBar bar = new VerticalSeekBar(context);
            // This call comes after the label is created because setBasics gives it the thumb
            // radius.
            bar.setBasics(labelView);
            mainLayout.addView(bar, (int) access$300.read(64f), LinearLayout.LayoutParams.MATCH_PARENT);

            // set content
            setContentView(mainLayout);
        }
    }
}
