package o

/**
 * Default styles of the points of a map selection (the point dialog hands them to PathRenderer3).
 */
object Paints {

    val defaults = Defaults()

    class Defaults {
        /** Style of the selection's line (points that are not selected take its colour). */
        fun lineStyle(): LineStyle = LineStyle().apply { color = SelectionColors.lineColor }

        /** Style of the selected points. */
        fun pointStyle(): LineStyle = LineStyle().apply { color = SelectionColors.pointColor }
    }
}
