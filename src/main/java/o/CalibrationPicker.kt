package o

/**
 * Picks the calibration whose scale fits a camera scale best.
 */
object CalibrationPicker {

    class Result(private val picked: Pair<Calibration, Double>) {

        fun selected(): Calibration = picked.first

        /** Camera scale divided by the picked calibration's scale. */
        fun ratio(): Double = picked.second
    }

    fun pick(scale: Double, calibrations: List<Calibration>): Result =
        Result(NearestItemFinder.nearestScale(scale, calibrations))
}
