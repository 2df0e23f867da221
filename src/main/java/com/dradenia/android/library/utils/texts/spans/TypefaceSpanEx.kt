/*
 * Span that sets a typeface on the paint for both drawing and measuring. It uses the given face,
 * or builds one from the span's family with the paint's current style. Any style bits the new face
 * lacks are imitated with fake bold or a skew.
 */
package com.dradenia.android.library.utils.texts.spans

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Custom implementation of [android.text.style.TypefaceSpan].
 */
class TypefaceSpanEx(private val mTypeface: Typeface?) : TypefaceSpan("") {

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, family)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, family)
    }

    private fun applyTypeface(paint: Paint, familyName: String?) {
        val oldStyle = paint.typeface?.style ?: 0
        var newSpecificTypeface = mTypeface
        if (newSpecificTypeface == null) {
            val newStyle = oldStyle
            newSpecificTypeface = Typeface.create(familyName, newStyle)
        }

        // These are style bits the old face had that the new one lacks. For example, an old
        // BOLD_ITALIC (3) on a plain face (0) gives 3, so both fake bold and the skew apply.
        val fake = oldStyle and newSpecificTypeface!!.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = newSpecificTypeface
    }
}
