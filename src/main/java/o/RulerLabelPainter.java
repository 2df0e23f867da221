/*
 * Draws a text label centred on a position, optionally over a padded background box and with an
 * outline pass under the fill text. The three paints are created once, and the host sets them up
 * through updatePaints. drawLabel measures with textPaint, so the host's settings affect both
 * where the label lands and how it looks. The host's options decide on each call whether the
 * background and outline are drawn.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Paint;

class RulerLabelPainter {

    private final RulerLabelHost host;

    /**
     * Scratch rectangle reused for measuring every label, so drawLabel does not allocate on each
     * call.
     */
    private final android.graphics.Rect textBounds;
    private final Paint textPaint;
    private final Paint outlinePaint;
    private final Paint backgroundPaint;

    RulerLabelPainter(RulerLabelHost host) {
        this.host = host;

        textBounds = new android.graphics.Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    void updatePaints() {
        host.applyPaints(textPaint, outlinePaint, backgroundPaint);
    }

    void drawLabel(Canvas canvas, String label, float position, float baseline, float offset) {
        // A null or empty label draws nothing.
        if (label != null && label.length() != 0) {

            textPaint.getTextBounds(label, 0, label.length(), textBounds);

            // Centres the text horizontally, so a width of 40 at position 100 starts the text at
            // 80.
            position -= (float) textBounds.width() / 2;
            // Lifts the baseline by the descent so descenders end at the given baseline, then
            // applies the caller's offset.
            baseline = baseline - textPaint.descent() + offset;

            if (host.getOptions().hasBackground()) {
                // Covers the measured text box grown by DEFAULT_PADDING on every side, and is
                // drawn first so the text lies on top.
                canvas.drawRect(position - DEFAULT_PADDING,
                        baseline - textBounds.height() - DEFAULT_PADDING,
                        position + textBounds.width() + DEFAULT_PADDING,
                        baseline + DEFAULT_PADDING,
                        backgroundPaint);
            }
            if (host.getOptions().hasOutline()) {
                // Drawn before the fill text so the fill covers the inner part of the stroke.
                canvas.drawText(label, position, baseline, outlinePaint);
            }
            canvas.drawText(label, position, baseline, textPaint);
        }
    }

    private static final float DEFAULT_PADDING;

    // The padding is obtained reflectively from a conversion of the value 4.
    static {
        try {
            float padding;
            try {
                java.lang.Object[] args = {4.0F};
                padding = (java.lang.Float) java.lang.Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable e) {
                // A reflective invoke wraps what the target throws, so the cause is rethrown to
                // surface the underlying error.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            DEFAULT_PADDING = padding;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
