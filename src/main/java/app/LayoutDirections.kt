package app

import android.text.TextUtils
import java.util.Locale

object LayoutDirections {
    private val rootLocale = Locale("", "")

    internal object LayoutDirectionHelper {
        /**
         * Wrapper around [TextUtils.getLayoutDirectionFromLocale]
         *
         * @param locale the locale to inspect
         */
        fun fromLocale(locale: Locale?): Int {
            return TextUtils.getLayoutDirectionFromLocale(locale)
        }
    }

    /**
     * Convenience API for working with Locale
     *
     * @param locale - the locale whose direction is being checked
     * @return the layout direction of the locale
     */
    @JvmStatic
    fun getLayoutDirection(locale: Locale?): Int {
        // Yields View.LAYOUT_DIRECTION_LTR or View.LAYOUT_DIRECTION_RTL as TextUtils reports it.
        return LayoutDirectionHelper.fromLocale(locale)
    }
}
