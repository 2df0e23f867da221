package app

/**
 * Metadata of a photo that the app reads from and writes to its EXIF tags: the rotation of its
 * image, its position, altitude and time. A position of exactly (0, 0) and an altitude of 0 count
 * as none, as the EXIF tags can't tell them from missing values.
 */
class ImageMetadata {

    /** Rotation of the image in degrees clockwise (-90 for a turn to the left). */
    var rotation: Float = 0f

    /** Latitude in degrees. */
    var latitude: Double = 0.0

    /** Longitude in degrees. */
    var longitude: Double = 0.0

    /** Altitude in metres. */
    var altitude: Double = 0.0

    /** Time the photo was taken, in milliseconds; 0 when unknown. */
    var time: Long = 0L

    fun hasLocation(): Boolean = latitude != 0.0 || longitude != 0.0

    fun hasAltitude(): Boolean = altitude != 0.0

    override fun toString(): String =
        "ImageMetadata(rotation=$rotation, latitude=$latitude, longitude=$longitude, altitude=$altitude, time=$time)"
}
