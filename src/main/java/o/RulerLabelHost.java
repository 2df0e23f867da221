package o;

import android.graphics.Paint;

/**
 * The owner of a ruler whose labels a {@link RulerLabelPainter} paints: it sets up the painter's
 * text, outline and background paints and says which of them the labels use.
 */
interface RulerLabelHost {

    /** Sets colour, size and stroke of the label paints. */
    void applyPaints(Paint textPaint, Paint outlinePaint, Paint backgroundPaint);

    /** How labels are drawn. */
    Options getOptions();

    interface Options {
        /** True when a label stands on a filled background box. */
        boolean hasBackground();

        /** True when a label's text is outlined. */
        boolean hasOutline();
    }
}
