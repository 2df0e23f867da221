package o

import com.dradenia.locus.utils.exceptions.InvalidOperationException

/**
 * Picks the calibration whose scale fits a camera scale best.
 */
object CalibrationPicker {

    class Result(private val picked: Pair2<Calibration, Double>) {

        fun selected(): Calibration = picked.first

        /** Camera scale divided by the picked calibration's scale. */
        fun ratio(): Double = picked.second
    }

    fun pick(scale: Double, calibrations: List<Calibration>): Result =
        Result(nearestScale(scale, calibrations))

    /**
     * Select calibration with a scale that fits best the given scale.
     * @return selected calibration and ratio of the given scale to its scale
     */
    fun nearestScale(scale: Double, scales: List<Calibration>): Pair2<Calibration, Double> {
        // search for better scales
        var  betterScaleUp: Calibration? = null
        var betterScaleDown: Calibration? = null
        // Up ends as the largest scale below the given one, and Down as the smallest scale at
        // or above it. A ratio of exactly 1 counts as Down.
        for (calibration in scales) {
            // 1.0 is the limit between scales up/down
            if (scale / calibration.resolution > 1.0) {
                // current scale is bigger
                if (betterScaleUp == null || calibration.resolution > betterScaleUp.resolution) {
                    betterScaleUp = calibration
                }
            } else {
                // current scale is smaller
                if (betterScaleDown == null || calibration.resolution < betterScaleDown.resolution) {
                    betterScaleDown = calibration
                }
            }
        }
        if (betterScaleUp != null && betterScaleDown == null) {
            return Pair2(betterScaleUp!!, scale / betterScaleUp.resolution)
        } else if (betterScaleUp == null && betterScaleDown != null) {
            return Pair2(betterScaleDown!!, scale / betterScaleDown.resolution)
        } else if (betterScaleUp == null || betterScaleDown == null) {
            // Reached only when scales is empty.
            throw InvalidOperationException("Invalid state for scale: $scale")
        } else {
            // there are two scales and need to select
            val betterUpRatio = scale / betterScaleUp.resolution

            // recalculate final limit
            var limit = 1.0 // a limit between scales
            // The limit rises above 1 only when the two scales are more than 2.1 times apart
            // and scaleFactor exceeds 1; a scaleFactor of 3 gives 2. With limit 1, the up
            // scale wins below the geometric mean. For scales 100 and 1000 that mean is about
            // 316, so scale 300 returns 100 with ratio 3, while scale 400 returns 1000 with
            // ratio 0.4.
            if (betterScaleUp.resolution / betterScaleDown.resolution > 2.1) {
                // increase limit upwards
                limit = 0.5 + Math.max(0.5, betterScaleDown.scaleFactor / 2.0)
            }

            // select new scale
            if (betterUpRatio < betterScaleDown.resolution / limit / scale) {
                // use bigger scale with zoom
                return Pair2(betterScaleUp, scale / betterScaleUp.resolution)
            } else {
                // use smaller scale with keep zoom
                return Pair2(betterScaleDown, scale / betterScaleDown.resolution)
            }
        }
    }
}
