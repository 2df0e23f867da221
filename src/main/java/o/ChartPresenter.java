package o;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import o.chart.ChartSettings;

/**
 * Shows what a ChartRenderer draws in a view: a touch places the chart's marker, zoom narrows or
 * widens the visible part of the X axis around it (written for o.TrackChartController).
 */
public class ChartPresenter {

    private final ChartRenderer renderer;
    private View view;

    public ChartPresenter(ChartRenderer renderer) {
        this.renderer = renderer;
    }

    /** Draws into [view] (a ChartView made earlier). */
    public void setView(View view) {
        this.view = view;
    }

    public View create(Context context, View.OnTouchListener listener) {
        view = new ChartView(context, listener);
        return view;
    }

    public void refresh() {
        if (view != null) view.postInvalidate();
    }

    public void redraw() {
        refresh();
    }

    /** Shows the whole track again. */
    public void reset() {
        renderer.getSettings().resetRange();
        refresh();
    }

    /** X of the marker and Y of the line [index] there; null while no marker is placed. */
    public float[] getPosition(int index) {
        float x = renderer.getSettings().getHighlightPosition();
        if (x == 0f) return null;
        return new float[]{x, renderer.getSettings().getSelectionStart(index)};
    }

    public void zoomIn() {
        zoom(0.5f);
    }

    public void zoomOut() {
        zoom(2f);
    }

    private void zoom(float factor) {
        ChartSettings s = renderer.getSettings();
        float min = s.getDataMinX(), max = s.getDataMaxX();
        if (Float.isNaN(min) || max <= min) return;
        s.setPan(ChartSettings.Pan.NO_AUTO_PAN);
        float start = s.getMinX(0), end = s.getMaxX(0);
        float center = s.getHighlightPosition() != 0f ? s.getHighlightPosition() : (start + end) / 2f;
        float half = Math.min((end - start) * factor / 2f, (max - min) / 2f);
        float from = Math.max(min, center - half);
        float to = Math.min(max, from + 2f * half);
        for (int axis = 0; axis < 2; axis++) {
            s.setFrom(from, axis);
            s.setTo(to, axis);
        }
        refresh();
    }

    private class ChartView extends View {

        private final Paint paint = new Paint();
        private final View.OnTouchListener listener;

        ChartView(Context context, View.OnTouchListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            renderer.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getWidth() == 0 || renderer.getExtrema(0) == null) return false;
            renderer.getSettings().setPosition(renderer.toDataPoint(event.getX(), event.getY(), 0)[0]);
            invalidate();
            if (listener != null) listener.onTouch(this, event);
            return true;
        }
    }
}
