package o

/**
 * Container for metadata read from EXIF of a file.
 */
class Criteria {

    /** Time when image or raw data from phone was taken/generated. */
    var time: Long = 0

    /**
     * Assigning any value, even 0.0, sets the matching flag, so a real zero coordinate can be told
     * apart from one never read.
     */
    var longitude: Double = 0.0
        set(value) {
            hasLongitudeFlag = true
            field = value
        }
    private var hasLongitudeFlag = false

    var latitude: Double = 0.0
        set(value) {
            hasLatitudeFlag = true
            field = value
        }
    private var hasLatitudeFlag = false

    var altitude: Double = 0.0
        set(value) {
            hasAltitudeFlag = true
            field = value
        }
    private var hasAltitudeFlag = false

    /** Orientation (rotation) of image when it was taken. */
    var orientation: Float = 0f

    // BASIC FUNCTIONS ============================================================================

    /** @return whether this metadata contains information about coordinates. */
    fun hasCoordinates(): Boolean {
        // Both latitude and longitude must have been assigned; only one of them counts as no
        // coordinates.
        return hasLatitudeFlag && hasLongitudeFlag
    }

    /** @return whether this metadata contains information about altitude. */
    fun hasAltitude(): Boolean {
        // Only true after altitude was assigned, so the default 0.0 is never reported as a real
        // altitude.
        return hasAltitudeFlag
    }

    override fun toString(): String {
        return "ExifMetadata[time: $time, " +
                "orientation: $orientation, " +
                "hasLongitude: $hasLongitudeFlag, longitude: $longitude, " +
                "hasLatitude: $hasLatitudeFlag, latitude: $latitude, " +
                "hasAltitude: $hasAltitudeFlag, altitude: $altitude, " +
                "]"
    }
}
