package o

/**
 * GPGGA - Global Positioning System Fix Data (NMEA 0183 message)
 */
data class NmeaMessageGGA(
        /**
         * current time
         */
        val time: Long,
        /**
         * longitude, negative values are west
         */
        val longitude: Double,
        /**
         * latitude, negative values are south
         */
        val latitude: Double,
        /**
         * GPS fix quality indicator
         */
        val gpsQuality: Int,
        /**
         * number of satellites used
         */
        private val satsInUse: Int,
        /**
         * horizontal accuracy
         */
        private val hdop: Float,
        /**
         * altitude above mean sea level
         */
        val altitude: Double,
        /**
         * the geoid offset or the difference between, WGS84 earth ellipsoid and mean sea level
         */
        val geoidOffset: Float,
        private val diffDataAge: Long,
        private val diffRefStationId: Int
) : TimestampedItem() {

    /** Quality of the fix (same as [gpsQuality]). */
    fun fixQuality(): Int = gpsQuality

    /** The value the altitude correction takes from this sentence: the geoid separation (m). */
    val payload: Double
        get() = geoidOffset.toDouble()

    /**
     * Combined with the "GP" prefix this gives the sentence header "$GPGGA".
     */
    private val sentenceType = "GGA"

    override fun toSentence(): String {
        val sb = StringBuilder()
        // time is written as its raw Long value, with no hhmmss formatting.
        sb.append("$").append("GP").append(sentenceType).append(",").append(time)
                .append(",").append(CoordinateFormatter.formatLatitude(latitude))
                .append(",").append(if (latitude >= 0) "N" else "S")
                .append(",").append(CoordinateFormatter.formatLongitude(longitude))
                .append(",").append(if (longitude >= 0) "E" else "W")
                .append(",").append(gpsQuality)
                .append(",").append(satsInUse)
                .append(",").append(hdop)
                .append(",").append(altitude)
                .append(",").append("M")
                .append(",").append(geoidOffset)
                .append(",").append("M")
                .append(",").append(diffDataAge)
                .append(",").append(diffRefStationId)

        // The checksum is taken over everything built so far and appended after "*".
        val content = sb.toString()
        return content + "*" + CoordinateFormatter.hexChecksum(content)
    }

}
