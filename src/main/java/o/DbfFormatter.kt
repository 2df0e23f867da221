package o

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Numbers as DBF files keep them: text right-aligned in a field of a fixed width.
 */
object DbfFormatter {

    /** [value] right-aligned in [width] characters (longer when it does not fit). */
    @JvmStatic
    fun format(value: Int, width: Int): String = value.toString().padStart(width)

    /**
     * The number [value] rounded to [decimals] places, right-aligned in [width] characters
     * (longer when it does not fit); an unreadable number gives blanks.
     */
    @JvmStatic
    fun formatNumber(value: String, decimals: Int, width: Int): String {
        val number = try {
            BigDecimal(value.trim())
        } catch (e: NumberFormatException) {
            return "".padStart(width)
        }
        return number.setScale(decimals, RoundingMode.HALF_UP).toPlainString().padStart(width)
    }
}
