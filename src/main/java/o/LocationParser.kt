package o

import com.google.openlocationcode.OpenLocationCode as GeoLocation

/**
 * Helper class for parsing GeoCoordinates from a String.
 *
 */
object LocationParser {

    /**
     * Try to retrieve [GeoLocation] from given shortInfo. Shortened shortInfo must contain
     * address and optionally address too.
     *
     * @param shortInfo shorted shortInfo that may contain address as well
     * @return Instance of found data, or `null` if data were not found
     */
    fun parse(
        shortInfo: String,
    ): GeoLocation.CodeArea? {
        // known coordinates
        if (shortInfo.isValid()) {
            // Complete coordinate text is decoded directly, with no geocoding.
            return GeoLocation(shortInfo).decode()
        }

        // unknown coordinates, try find address
        if (shortInfo.hasAddress()) {

            // do we have a space
            val loc = shortInfo.indexOf(" ")
                .takeIf { it > 0 }

            // try to resolve address
            if (loc != null) {
                // Text before the first space must be a partial code. The rest is geocoded, and
                // the found position recovers the full code. If geocoding or conversion yields
                // nothing, parsing falls through to null.
                shortInfo.substring(loc + 1).let { addr ->
                    GeocoderManager.geocodeFirst(addr)
                            ?.let { address ->
                                GeocoderManager.toRecord(address)?.let { location ->
                                    return GeoLocation(shortInfo.substring(0, loc))
                                            .recover(
                                                    location.location.latitude,
                                                    location.location.longitude)
                                            .decode()
                                }
                            }
                }
            }
        }

        // this shortInfo does not contain any useful info
        return null
    }

    /**
     * Convert this instance to [Location2].
     */
    fun GeoLocation.CodeArea.toLocation(): Location2 {
        return Location2(
                this.centerLatitude,
                this.centerLongitude)
    }

    /** The centre of [area] as a point (the map is moved there). */
    fun toPoint(area: GeoLocation.CodeArea): TrackPoint = TrackPoint(area.centerLatitude, area.centerLongitude)

    /**
     * Format input coordinates to a String.
     *
     * @param lat latitude to format
     * @param lon longitude to format
     * @param precisionVal precision value
     */
    @JvmOverloads
    fun format(
        lat: Double,
        lon: Double,
        precisionVal: Int = defaultPrecision()
    ): String {
        return GeoLocation(lat, lon, precisionVal).code
    }

    private fun defaultPrecision(): Int {
        // The high-precision preference selects 12, otherwise 10, passed as the GeoLocation
        // precision.
        return if (HardwareButtonPrefs.instance.preciseCoordinates().value) {
            12
        } else {
            10
        }
    }

    // ////////////////////////////////////////////////////
    // INTERNAL LOGIC
    // ////////////////////////////////////////////////////

    /**
     * Method that try to detect whether this shortInfo is valid coordinates.
     *
     * @return <i>true</i> if this is valid coordinate, <i>false</i> otherwise
     */
    fun String.isValid(): Boolean {
        // Any parse exception counts as invalid, so this check never throws.
        return try {
            GeoLocation(this).isFull
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Method that try to detect whether this shortInfo contains coordinates and address too.
     *
     * @return <i>true</i> if this is valid coordinate, <i>false</i> otherwise
     */
    fun String.hasAddress(): Boolean {
        // Needs a space after at least one character and a prefix that parses as partial. A
        // leading space or any exception gives false.
        return try {

            // check whether we have space
            this.indexOf(" ")
                .takeIf { it > 0 }
                ?.let { loc ->

                    // parse coordinates
                    GeoLocation(this.substring(0, loc))
                            .isShort
                } ?: false

        } catch (e: Exception) {
            false
        }
    }
}
