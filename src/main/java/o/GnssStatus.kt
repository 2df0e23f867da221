package o

/**
 * Status of the satellites of the current location source.
 */
object GnssStatus {

    /**
     * Counts of satellites: [used] in the last fix of [total] seen.
     */
    class SatelliteCounts {
        var used: Int = 0
        var total: Int = 0
    }
}
