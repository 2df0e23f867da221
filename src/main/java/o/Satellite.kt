package o

import android.graphics.Bitmap

/** The satellite model under its other name. */
typealias Satellite = GnssSatellite

/**
 * Model class which represents one satellite state.
 *
 * @property prn satellite PRN ID
 * @property type an enum with satellite type
 */
class GnssSatellite(
        val prn: Int,
        val type: SnrTracker.SatelliteSystem = typeFor(prn)
): Comparable<GnssSatellite> {

    /**
     * Satellite azimuth.
     */
    var azimuth: Float = 0f

    /**
     * Satellite elevation.
     */
    var elevation: Float = 0f

    /**
     * Whether satellite is used or not in X/Y location.
     */
    var isUsedInFix: Boolean = false

    /**
     * Returns the maximum value on SNR from all satellite signals, or 0 if there are none.
     * @return maximum SNR value
     */
    val maxSnr: Float get() = signals.maxOfOrNull { it.snr } ?: 0f

    /**
     * Compute SNR for current satellite relative to [SnrTracker.Stats].
     *
     * @return SNR value for current satellite
     */
    val snrAsQuality: Float get() = maxSnr / SnrTracker.Stats.normalizer()

    /** SNR of this satellite relative to the strongest signal seen, as [snrAsQuality]. */
    fun snrRatio(): Float = snrAsQuality

    /**
     * List of measured signals as [Signal] objects.
     */
    private val signals = arrayListOf<Signal>()

    /**
     * Get number of measured signals for satellite.
     */
    val signalCount: Int get() = signals.size

    /**
     * Returns flag icon which represents [type]. Icon is loaded by [IconLoader]
     * and scaled to requested size.
     *
     * @param size requested size of icon
     * @return flag icon with requested size
     */
    fun getFlag(size: Int): Bitmap? = when (type) {
        // The when is exhaustive over the enum. If IconLoader returns null, scaling is skipped and
        // null is returned.
        SnrTracker.SatelliteSystem.BEIDOU -> IconLoader.getFlagBitmap("China")
        SnrTracker.SatelliteSystem.GALILEO -> IconLoader.getFlagBitmap("European Union")
        SnrTracker.SatelliteSystem.GLONASS -> IconLoader.getFlagBitmap("Russia")
        SnrTracker.SatelliteSystem.NAVSTAR -> IconLoader.getFlagBitmap("United States")
        SnrTracker.SatelliteSystem.QZSS -> IconLoader.getFlagBitmap("Japan")
        SnrTracker.SatelliteSystem.NAVIC -> IconLoader.getFlagBitmap("India")
    }?.let { bmp ->
        ImageUtils.scale(bmp, size)
    }

    /**
     * Compare current satellite with [other] satellite. Method compares satellites
     * by PRN IDs, where instances with lower ID are located before ones with higher IDs.
     *
     * @param other: GnssSatellite The object to be compared.
     * @return 1 if this satellite has higher PRN ID, -1 if lower, 0 if equal
     */
    override fun compareTo(other: GnssSatellite): Int {
        // Equal PRNs give 0, so satellites are ordered by PRN alone.
        return prn.compareTo(other.prn)
    }

    /**
     * Add measured signal to current satellite object.
     *
     * @param signal signal to be added
     */
    /** Kind of satellite system (same as [type]). */
    val constellation: SnrTracker.SatelliteSystem
        get() = type

    /** Same as [addSignal]. */
    fun setSignal(signal: Signal) = addSignal(signal)

    fun addSignal(signal: Signal) {
        signals.add(signal)
        // Every added signal also feeds the shared SnrTracker stats. Adding the same signal twice
        // counts it twice there, and that also affects snrAsQuality of all satellites.
        SnrTracker.Stats.record(signal.snr)
    }

    override fun toString(): String {
        return "GnssSatellite [" +
                "prn: " + prn +
                ", type: " + type +
                ", azimuth: " + azimuth +
                ", elevation: " + elevation +
                ", isUsedInFix: " + isUsedInFix +
                ", snr: " + maxSnr +
                ", snrAsQuality: " + snrAsQuality +
                ", signals: " + signals.size +
                "]"
    }

    /**
     * Data class which represents one satellite signal.
     *
     * @property frequency signal frequency
     * @property snr signal SNR
     */
    data class Signal(val frequency: Float = 0f, val snr: Float)

    companion object {

        /**
         * Resolve type of satellite system according to PRN satellite ID.
         *
         * @param prnId PRN satellite ID
         */
        private fun typeFor(prnId: Int): SnrTracker.SatelliteSystem {
            // Upper bounds of until are excluded: 65–96 is GLONASS, 193–200 QZSS, 201–235 BEIDOU,
            // 301–330 GALILEO and 401–420 NAVIC. Every other PRN, including 1–64, 97–192 and
            // negatives, maps to NAVSTAR.
            return if (prnId in 65 until 97) {
                SnrTracker.SatelliteSystem.GLONASS
            } else if (prnId in 193 until 201) {
                SnrTracker.SatelliteSystem.QZSS
            } else if (prnId in 201 until 236) {
                SnrTracker.SatelliteSystem.BEIDOU
            } else if (prnId in 301 until 331) {
                SnrTracker.SatelliteSystem.GALILEO
            } else if (prnId in 401 until 421) {
                SnrTracker.SatelliteSystem.NAVIC
            } else {
                SnrTracker.SatelliteSystem.NAVSTAR
            }
        }
    }
}

/**
 * Receives the satellites of each new GNSS status.
 */
interface SatelliteListener {

    /**
     * @param count number of satellites used in the fix
     * @param satellites satellites currently seen
     */
    fun onSatellitesUpdated(count: Int, satellites: List<GnssSatellite>)
}
