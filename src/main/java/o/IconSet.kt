package o

import com.dradenia.locus.core.R

/** Icons of the kinds of geometry: points, lines and areas. */
enum class IconSet(private val icon: Int) {
    POINT(R.drawable.ic_points),
    LINE(R.drawable.ic_tracks),
    AREA(R.drawable.ic_compute_area);

    fun icon(): Int = icon

    companion object {

        /** Icon of the geometry [type] (single or multi). */
        @JvmStatic
        fun forType(type: GeometryType): IconSet = when (type.single()) {
            GeometryType.LINESTRING -> LINE
            GeometryType.POLYGON -> AREA
            else -> POINT
        }
    }
}
