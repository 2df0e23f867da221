package o

import android.graphics.Color

object SnrTracker {
    const val CHANNEL_COUNT = 8
    /**
     * Read once from settings when the object is first used; 63 is used until a larger reading has
     * been stored.
     */
    var maxSnr: Float = AppSettings.store().get("KEY_F_SATELLITE_MAX_SNR", 63f)
        private set

    // The stored maximum only grows; values of 100 and above are ignored.
    fun updateMaxSnr(value: Float) {
        if (value > maxSnr && value < 100f) {
            // The value is saved before the field changes, so a restarted process starts from the
            // raised maximum.
            AppSettings.store().put("KEY_F_SATELLITE_MAX_SNR", value)
            maxSnr = value
        }
    }

    // Red below half of the ratio, yellow below three quarters, green otherwise.
    fun colorFor(sat: GnssSatellite): Int {
        val ratio = sat.snrRatio()
        return when {
            ratio < 0.5f -> Color.rgb(255, 0, 0)
            ratio < 0.75f -> Color.rgb(255, 255, 0)
            else -> Color.rgb(0, 255, 0)
        }
    }

    enum class SatelliteSystem {
        NAVSTAR,
        GLONASS,
        QZSS,
        BEIDOU,
        GALILEO,
        NAVIC
    }

    /**
     * Statistics of the signals measured: the strongest SNR seen, against which each satellite's
     * SNR is rated.
     */
    object Stats {

        /** The strongest SNR seen so far (at least 63), the divisor of a satellite's quality. */
        fun normalizer(): Float = maxSnr

        /** Record the SNR of a measured signal; a stronger one raises the stored maximum. */
        fun record(snr: Float) = updateMaxSnr(snr)
    }

}
