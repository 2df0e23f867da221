package o

import androidx.core.content.ContextCompat
import com.dradenia.locus.core.R

/**
 * Colours of the app's theme.
 */
class ColorTheme private constructor() {

    /** The accent colour. */
    fun getAccentColor(): Int = ContextCompat.getColor(AppContext.get(), R.color.theme_accent)

    companion object {
        @JvmField
        val instance = ColorTheme()
    }
}
