package o

/** Size of the marker icons: the stored icon scale is a percent of the icon's own size (100 = as drawn). */
object IconScale {

    /** Percent of the icon's size for the stored scale [size]; no scale stored gives 100. */
    fun getPercent(size: Int?): Float = (size ?: 100).toFloat()
}
