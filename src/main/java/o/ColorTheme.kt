package o

import androidx.core.content.ContextCompat
import com.dradenia.locus.core.R

/**
 * Colours of the app's theme.
 */
class ColorTheme private constructor() {

    /** The accent colour. */
    fun getAccentColor(): Int = ContextCompat.getColor(AppContext.get(), R.color.theme_accent)

    /** The colour of a text in error. */
    fun getColorTextError(): Int = ContextCompat.getColor(AppContext.get(), R.color.theme_error)

    /** The colour of a disabled text. */
    fun getColorTextDisabled(): Int = ContextCompat.getColor(AppContext.get(), R.color.theme_disabled)

    /** The colour of a primary text. */
    fun getColorTextPrimary(): Int = ContextCompat.getColor(AppContext.get(), R.color.theme_text_primary)

    companion object {
        @JvmField
        val instance = ColorTheme()

        /** The same instance, as Java callers name it. */
        @JvmField
        val INSTANCE = instance
    }
}
