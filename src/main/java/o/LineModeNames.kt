package o

import com.dradenia.locus.core.R

/**
 * Readable names of the values a line is coloured by ([LineStyle.Coloring]).
 */
object LineModeNames {

    /** Name of [mode], "" for none. */
    fun title(mode: LineStyle.Coloring?): String = when (mode) {
        LineStyle.Coloring.SIMPLE -> ResourceUtils.getString(R.string.line_style_line_coloring_plain)
        LineStyle.Coloring.BY_SPEED -> ResourceUtils.getString(R.string.speed)
        LineStyle.Coloring.BY_SPEED_CHANGE -> ResourceUtils.getString(R.string.change_of_speed)
        LineStyle.Coloring.BY_ALTITUDE -> ResourceUtils.getString(R.string.altitude)
        LineStyle.Coloring.BY_SLOPE -> ResourceUtils.getString(R.string.slope)
        LineStyle.Coloring.BY_ACCURACY -> ResourceUtils.getString(R.string.accuracy)
        LineStyle.Coloring.BY_HRM -> ResourceUtils.getString(R.string.heart_rate)
        LineStyle.Coloring.BY_CADENCE -> ResourceUtils.getString(R.string.cadence)
        null -> ""
    }
}
