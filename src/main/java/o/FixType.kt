package o

import com.dradenia.locus.core.gis.R

/**
 * Quality of a GNSS position fix, by the fix-quality codes of the NMEA GGA sentence.
 */
enum class FixType(private val code: Short, private val labelRes: Int) {
    NO_FIX(0, R.string.gnss_fix_none),
    FIX(1, R.string.gnss_fix_gps),
    DGPS_FIX(2, R.string.gnss_fix_dgps),
    RKT(4, R.string.gnss_fix_rtk_fixed),
    FLOAT_RTK(5, R.string.gnss_fix_rtk_float);

    /**
     * Fix-quality code.
     */
    fun code(): Short = code

    /**
     * Name of the fix quality shown to the user.
     */
    val label: String
        get() = ResourceUtils.getString(labelRes)

    companion object {

        /**
         * Fix quality of the given code; an unknown code counts as no fix.
         */
        fun fromCode(code: Short): FixType {
            return values().firstOrNull { it.code == code } ?: NO_FIX
        }
    }
}
