package app

import android.graphics.Typeface
import android.text.style.TypefaceSpan

/**
 * Creates a [TypefaceSpan] from an existing [Typeface].
 */
internal object TypefaceSpanCreator {

    /**
     * The TypefaceSpan(Typeface) constructor is only available from API level 28.
     */
    fun createSpan(typeface: Typeface): TypefaceSpan {
        return TypefaceSpan(typeface)
    }
}
