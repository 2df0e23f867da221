package o

/** Decimal places of the coordinates written to data files (6: about 0.1 m). */
object CoordinateSettings {

    fun getPrecision(): Int = 6
}
