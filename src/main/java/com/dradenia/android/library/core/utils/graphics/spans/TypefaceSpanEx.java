package com.dradenia.android.library.core.utils.graphics.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Extended version of {@link android.text.style.TypefaceSpan} with an option to define custom {@link Typeface}
 * for proper text displaying.
 */
public class TypefaceSpanEx extends TypefaceSpan {

    /**
     * Typeface which should be displayed. If <code>null</code>, basic system typeface will be used.
     */
    private Typeface typeface;

    /**
     * Basic constructor with {@link Typeface} to be used.
     * @param typeface typeface to use, can be <code>null</code>
     */
    public TypefaceSpanEx(Typeface typeface) {
        super("");
        this.typeface = typeface;
    }

    /**
     * Drawing and measuring apply the same typeface, so measured widths match the drawn text.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, getFamily());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, getFamily());
    }

    /**
     * Apply specific typeface to <code>Paint</code>.
     * @param paint <code>Paint</code> object to apply
     * @param family family to alternatively use
     */
    private void applyTypeface(TextPaint paint, String family) {
        Typeface oldTf = paint.getTypeface();
        // A paint without a typeface is treated as NORMAL, so nothing gets simulated.
        int oldStyle = oldTf == null ? Typeface.NORMAL : oldTf.getStyle();

        // apply style
        Typeface newTf = typeface != null ? typeface : Typeface.create(family, oldStyle);
        int newStyle = newTf.getStyle();
        // Keeps only the style bits the old paint had that the new typeface lacks. Example: old
        // BOLD_ITALIC (3) and new BOLD (1) give 3 & ~1 = 2, ITALIC, so only the slant is
        // simulated.
        int delta = oldStyle & ~newStyle;

        // simulate styles that the new typeface is missing
        if ((delta & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((delta & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        // finish setup
        paint.setTypeface(newTf);
    }
}
